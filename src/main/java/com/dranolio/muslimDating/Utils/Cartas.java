/*
 * Serializable data holder for one profile card: mostly string fields, plus the flags online, se
 * and mL and the int cMNL, each read and written through a plain getter and setter. Because it is
 * Serializable, it can be put into an Intent extra or a Bundle. Its two constructors leave
 * different defaults, which matters to code that reads fields the caller never set.
 */
package com.dranolio.muslimDating.Utils;

import java.io.Serializable;

public class Cartas implements Serializable {

    private String idBd;
    private String uI;
    private String name;
    private String sex;
    /**
     * Kept as text, not as a number; the no-argument constructor sets it to "18".
     */
    private String age;
    private String pIU;
    private String bio;
    private String interest;
    private String lM;
    private String lMT;
    private String lMD;
    private String lMTM;
    private String paysCode;
    private String ville;
    private boolean online;
    private boolean se;

    private String distance;
    private boolean mL;
    private int cMNL;

    private String blq;
    private String im;
    private String mID;


    /**
     * Gives every String field a non-null value, all empty except age, which is "18"; sets mL to
     * true, cMNL to 0, and online and se to false.
     */
    public Cartas() {
        this.idBd = "";
        this.uI = "";
        this.name = "";
        this.sex = "";
        this.pIU = "";
        this.bio = "";
        this.interest = "";
        this.lM = "";
        this.lMT = "";
        this.lMD = "";
        this.lMTM = "";
        this.paysCode = "";
        this.ville = "";
        this.age = "18";
        this.distance = "";
        this.mL = true;
        this.cMNL = 0;
        this.online = false;
        this.se = false;
        this.blq = "";
        this.im = "";
        this.mID = "";
    }

    /**
     * Fills eleven fields from the arguments: userId goes to uI, photoUrl to pIU, blocked to blq,
     * image to im and messageId to mID. sex, lM, lMT, lMD, lMTM, paysCode and ville stay null and
     * mL stays false, so callers must set them before they are read. CustomComparator calls
     * compareTo on lMTM, so it needs lMTM to be non-null.
     */
    public Cartas(String idBd, String userId, String name, String age, String photoUrl, String bio, String interest, String distance, String blocked, String image, String messageId) {
        this.idBd = idBd;
        this.uI = userId;
        this.name = name;
        this.age = age;
        this.pIU = photoUrl;
        this.bio = bio;
        this.interest = interest;
        this.distance = distance;
        this.blq = blocked;
        this.im = image;
        this.mID = messageId;
    }

    public String getIdBd() {
        return idBd;
    }

    public void setIdBd(String idBd) {
        this.idBd = idBd;
    }

    public String getDistance() {
        return distance;
    }

    public String getBio() {
        return bio;
    }

    public String getInterest() {
        return interest;
    }

    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public String getpIU() {
        return pIU;
    }

    public void setpIU(String pIU) {
        this.pIU = pIU;
    }

    public String getuI() {
        return uI;
    }

    public void setuI(String uI) {
        this.uI = uI;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setBio(String bio) {
        this.bio = bio;
    }

    public void setInterest(String interest) {
        this.interest = interest;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public String getlM() { return lM; }

    public void setlM(String lM) { this.lM = lM; }

    public String getlMT() { return lMT; }

    public void setlMT(String lMT) { this.lMT = lMT; }

    public String getlMD() { return lMD; }

    public void setlMD(String lMD) { this.lMD = lMD; }

    public boolean ismL() { return mL; }

    public void setmL(boolean mL) { this.mL = mL; }

    public int getcMNL() { return cMNL; }

    public void setcMNL(int cMNL) { this.cMNL = cMNL; }

    public String getPaysCode() { return paysCode; }

    public void setPaysCode(String paysCode) { this.paysCode = paysCode; }

    public String getVille() { return ville; }

    public void setVille(String ville) { this.ville = ville; }

    public boolean isOnline() { return online; }

    public void setOnline(boolean online) { this.online = online; }

    public boolean isSe() { return se; }

    public void setSe(boolean se) { this.se = se; }

    public String getSex() { return sex; }

    public void setSex(String sex) { this.sex = sex; }

    public String getBlq() { return blq; }

    public void setBlq(String blq) { this.blq = blq; }

    public String getIm() { return im; }

    public void setIm(String im) { this.im = im; }

    /**
     * lMTM is the key that CustomComparator sorts by, using plain string comparison.
     */
    public String getlMTM() { return lMTM; }

    public void setlMTM(String lMTM) { this.lMTM = lMTM; }

    public String getmID() { return mID; }

    public void setmID(String mID) { this.mID = mID; }
}
