/*
 * Serializable set of search criteria: jeVeuxConnaitre, a country code and name, a maximum
 * distance, min and max bounds for age, hauteur and poids, and two boolean filters. Each numeric
 * bound is stored as a String, and no setter checks that a value parses or that min stays at or
 * below max. The no-argument constructor loads the public constants as defaults, while the full
 * constructor takes each pair max first.
 */
package com.dranolio.muslimDating.Utils;

import java.io.Serializable;

public class CriteriosBuscar implements Serializable {

    /**
     * Defaults used by the no-argument constructor: distance "1000", age "18" to "90", hauteur
     * "50" to "250", poids "30" to "250", both flags false, and an empty country code and name.
     */
    public static final String JE_VEUX_CONNAITRE = "F";
    public static final String PAYS_CODE = "";
    public static final String PAYS_NAME = "";
    public static final String MAX_DISTANCE = "1000";
    public static final String MIN_AGE = "18";
    public static final String MAX_AGE = "90";
    public static final String MIN_HAUTEUR = "50";
    public static final String MAX_HAUTEUR = "250";
    public static final String MIN_POIDS = "30";
    public static final String MAX_POIDS = "250";
    public static final boolean SEULEMENT_PROFILS_AVEC_PHOTOS = false;
    public static final boolean SEULEMENT_PROFILS_SANS_ENFANTS = false;
    private String jeVeuxConnaitre;
    private String paysCode;
    private String paysName;
    private String maxDistance;
    private String minAge;
    private String maxAge;
    private String minHauteur;
    private String maxHauteur;
    private String minPoids;
    private String maxPoids;
    private boolean seulmentProfilsAvecPhotos;
    private boolean seulmentProfilsSansEnfants;

    /**
     * Arguments come max before min for age, hauteur and poids (maxAge, minAge, maxHauteur,
     * minHauteur, ...), the reverse of the field order. Because all of them are Strings, a call
     * that swaps a pair still compiles and silently stores the bounds reversed.
     */
    public CriteriosBuscar(String jeVeuxConnaitre, String paysCode, String paysName, String maxDistance, String maxAge, String minAge, String maxHauteur,
                           String minHauteur, String maxPoids, String minPoids, boolean seulmentProfilsAvecPhotos, boolean seulmentProfilsSansEnfants) {
        this.jeVeuxConnaitre = jeVeuxConnaitre;
        this.paysCode = paysCode;
        this.paysName = paysName;
        this.maxDistance = maxDistance;
        this.maxAge = maxAge;
        this.minAge = minAge;
        this.maxHauteur = maxHauteur;
        this.minHauteur = minHauteur;
        this.maxPoids = maxPoids;
        this.minPoids = minPoids;
        this.seulmentProfilsAvecPhotos = seulmentProfilsAvecPhotos;
        this.seulmentProfilsSansEnfants = seulmentProfilsSansEnfants;
    }

    /**
     * Each field takes its matching constant, so a fresh object has, for example, an age range
     * from "18" to "90".
     */
    public CriteriosBuscar() {
        this.jeVeuxConnaitre = JE_VEUX_CONNAITRE;
        this.paysCode = PAYS_CODE;
        this.paysName = PAYS_NAME;
        this.maxDistance = MAX_DISTANCE;
        this.minAge = MIN_AGE;
        this.maxAge = MAX_AGE;
        this.minHauteur = MIN_HAUTEUR;
        this.maxHauteur = MAX_HAUTEUR;
        this.minPoids = MIN_POIDS;
        this.maxPoids = MAX_POIDS;
        this.seulmentProfilsAvecPhotos = SEULEMENT_PROFILS_AVEC_PHOTOS;
        this.seulmentProfilsSansEnfants = SEULEMENT_PROFILS_SANS_ENFANTS;
    }

    public String getJeVeuxConnaitre() {
        return jeVeuxConnaitre;
    }

    public void setJeVeuxConnaitre(String jeVeuxConnaitre) {
        this.jeVeuxConnaitre = jeVeuxConnaitre;
    }

    public String getPaysCode() {
        return paysCode;
    }

    public void setPaysCode(String paysCode) {
        this.paysCode = paysCode;
    }

    public String getPaysName() {
        return paysName;
    }

    public void setPaysName(String paysName) {
        this.paysName = paysName;
    }

    public String getMaxDistance() {
        return maxDistance;
    }

    public void setMaxDistance(String maxDistance) {
        this.maxDistance = maxDistance;
    }

    public String getMinAge() {
        return minAge;
    }

    /**
     * Like every setter here, it stores the value as given; setting minAge to "95" while maxAge is
     * "90" is accepted.
     */
    public void setMinAge(String minAge) {
        this.minAge = minAge;
    }

    public String getMaxAge() {
        return maxAge;
    }

    public void setMaxAge(String maxAge) {
        this.maxAge = maxAge;
    }

    public String getMinHauteur() {
        return minHauteur;
    }

    public void setMinHauteur(String minHauteur) {
        this.minHauteur = minHauteur;
    }

    public String getMaxHauteur() {
        return maxHauteur;
    }

    public void setMaxHauteur(String maxHauteur) {
        this.maxHauteur = maxHauteur;
    }

    public String getMinPoids() {
        return minPoids;
    }

    public void setMinPoids(String minPoids) {
        this.minPoids = minPoids;
    }

    public String getMaxPoids() {
        return maxPoids;
    }

    public void setMaxPoids(String maxPoids) {
        this.maxPoids = maxPoids;
    }

    public boolean isSeulmentProfilsAvecPhotos() {
        return seulmentProfilsAvecPhotos;
    }

    public void setSeulmentProfilsAvecPhotos(boolean seulmentProfilsAvecPhotos) {
        this.seulmentProfilsAvecPhotos = seulmentProfilsAvecPhotos;
    }

    public boolean isSeulmentProfilsSansEnfants() {
        return seulmentProfilsSansEnfants;
    }

    public void setSeulmentProfilsSansEnfants(boolean seulmentProfilsSansEnfants) {
        this.seulmentProfilsSansEnfants = seulmentProfilsSansEnfants;
    }

    /**
     * Lists all twelve fields in the constructor's max-before-min order.
     */
    @Override
    public String toString() {
        return "CriteriosBuscar{" +
                "jeVeuxConnaitre='" + jeVeuxConnaitre +
                ", paysCode='" + paysCode +
                ", paysName='" + paysName +
                ", maxDistance=" + maxDistance +
                ", maxAge=" + maxAge +
                ", minAge=" + minAge +
                ", maxHauteur=" + maxHauteur +
                ", minHauteur=" + minHauteur +
                ", maxPoids=" + maxPoids +
                ", minPoids=" + minPoids +
                ", seulmentProfilsAvecPhotos=" + seulmentProfilsAvecPhotos +
                ", seulmentProfilsSansEnfants=" + seulmentProfilsSansEnfants +
                '}';
    }
}
