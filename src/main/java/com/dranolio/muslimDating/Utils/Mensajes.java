package com.dranolio.muslimDating.Utils;

/**
 * One chat message as stored under Mensajes/<owner>/<peer>/<mID>. The field names are the
 * database keys: the snapshot children are mapped onto them by name.
 */
public class Mensajes {

    private String me;
    private String im;
    private String ty;
    private String fr;
    private String to;
    private String mID;
    private String tm;
    /**
     * guardarMensaje writes neither da nor ti, so they stay null for its messages.
     */
    private String da;
    private String ti;

    /**
     * The database mapping builds instances through this no-argument constructor.
     */
    public Mensajes() {
    }

    public String getMe() { return me; }

    public String getIm() { return im; }

    public String getTy() { return ty; }

    public String getFr() { return fr; }

    public String getTo() { return to; }

    public String getmID() { return mID; }

    public String getTm() { return tm; }

    public String getDa() { return da; }

    public String getTi() { return ti; }
}
