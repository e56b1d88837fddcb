/*
 * A Gson-cached profile of the signed-in user: plain fields with pass-through getters and setters,
 * and no checking or logic. Absent JSON keys keep the defaults declared here because the class has
 * the implicit no-argument constructor. A setter passes a null straight into its field, which
 * drops the non-null start that readers such as PerfilActivity rely on when calling length or
 * equals.
 */
package com.dranolio.muslimDating.Utils;

/**
 * Profile of the signed-in user as the server sends it, cached by Gson under
 * "usuarioServidor_muslimDating" in MySharedPref. Every String starts non-null; taille and
 * poids start as numbers because the height and weight pickers parse them.
 */
public class UsuarioServidor {

    private String idBd = "";
    private String user_id = "";
    private String email = "";
    private String username = "";
    private String description = "";
    private String sex = "";
    private String preferSex = "";
    private String age = "";
    private String dateOfBirth = "";
    /**
     * Six photo slots; profileImageUrl is the one shown on the profile, and the others are kept
     * the same way.
     */
    private String profileImageUrl = "";
    private String profileImageUrl2 = "";
    private String profileImageUrl3 = "";
    private String profileImageUrl4 = "";
    private String profileImageUrl5 = "";
    private String profileImageUrl6 = "";
    /**
     * Coordinates are kept as text. They must be parsed to double before they can go to
     * GPS.calculateDistance, and an empty value cannot be parsed.
     */
    private String latitude = "";
    private String longtitude = "";
    private String ville = "";
    private String etat = "";
    /**
     * Defaults of 170 and 70 give the pickers valid numbers for a user who has not set a height or
     * weight yet.
     */
    private String taille = "170";
    private String poids = "70";
    private String occupation = "";
    private String niveau = "";
    private String enfants = "";
    private String fumer = "";
    private String alcool = "";
    private String paysCode = "";
    private String paysName = "";
    private String user_token = "";

    public String getIdBd() { return idBd; }

    public void setIdBd(String idBd) { this.idBd = idBd; }

    public String getUser_id() { return user_id; }

    public void setUser_id(String user_id) { this.user_id = user_id; }

    /**
     * Email has a setter but no getter here. Gson still writes and reads it through the field, so
     * it stays in the cached JSON.
     */
    public void setEmail(String email) { this.email = email; }

    public String getUsername() { return username; }

    public void setUsername(String username) { this.username = username; }

    public String getDescription() { return description; }

    public void setDescription(String description) { this.description = description; }

    public String getSex() { return sex; }

    public void setSex(String sex) { this.sex = sex; }

    public String getPreferSex() { return preferSex; }

    public void setPreferSex(String preferSex) { this.preferSex = preferSex; }

    public String getAge() { return age; }

    public void setAge(String age) { this.age = age; }

    public String getDateOfBirth() { return dateOfBirth; }

    public void setDateOfBirth(String dateOfBirth) { this.dateOfBirth = dateOfBirth; }

    public String getProfileImageUrl() { return profileImageUrl; }

    public void setProfileImageUrl(String profileImageUrl) { this.profileImageUrl = profileImageUrl; }

    public String getProfileImageUrl2() { return profileImageUrl2; }

    public void setProfileImageUrl2(String profileImageUrl2) { this.profileImageUrl2 = profileImageUrl2; }

    public String getProfileImageUrl3() { return profileImageUrl3; }

    public void setProfileImageUrl3(String profileImageUrl3) { this.profileImageUrl3 = profileImageUrl3; }

    public String getProfileImageUrl4() { return profileImageUrl4; }

    public void setProfileImageUrl4(String profileImageUrl4) { this.profileImageUrl4 = profileImageUrl4; }

    public String getProfileImageUrl5() { return profileImageUrl5; }

    public void setProfileImageUrl5(String profileImageUrl5) { this.profileImageUrl5 = profileImageUrl5; }

    public String getProfileImageUrl6() { return profileImageUrl6; }

    public void setProfileImageUrl6(String profileImageUrl6) { this.profileImageUrl6 = profileImageUrl6; }

    public String getLatitude() { return latitude; }

    public void setLatitude(String latitude) { this.latitude = latitude; }

    public String getLongtitude() { return longtitude; }

    public void setLongtitude(String longtitude) { this.longtitude = longtitude; }

    public String getVille() { return ville; }

    public void setVille(String ville) { this.ville = ville; }

    public String getEtat() { return etat; }

    public void setEtat(String etat) { this.etat = etat; }

    public String getTaille() { return taille; }

    public void setTaille(String taille) { this.taille = taille; }

    public String getPoids() { return poids; }

    public void setPoids(String poids) { this.poids = poids; }

    public String getOccupation() { return occupation; }

    public void setOccupation(String occupation) { this.occupation = occupation; }

    public String getNiveau() { return niveau; }

    public void setNiveau(String niveau) { this.niveau = niveau; }

    public String getEnfants() { return enfants; }

    public void setEnfants(String enfants) { this.enfants = enfants; }

    public String getFumer() { return fumer; }

    public void setFumer(String fumer) { this.fumer = fumer; }

    public String getAlcool() { return alcool; }

    public void setAlcool(String alcool) { this.alcool = alcool; }

    public String getPaysCode() { return paysCode; }

    public void setPaysCode(String paysCode) { this.paysCode = paysCode; }

    public String getPaysName() { return paysName; }

    public void setPaysName(String paysName) { this.paysName = paysName; }

    public String getUser_token() { return user_token; }

    public void setUser_token(String user_token) { this.user_token = user_token; }
}
