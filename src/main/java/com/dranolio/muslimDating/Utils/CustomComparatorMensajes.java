package com.dranolio.muslimDating.Utils;

import java.util.Comparator;

public class CustomComparatorMensajes implements Comparator<Mensajes> {

    @Override
    public int compare(Mensajes o1, Mensajes o2) {

        // Both have Tm: order by Tm. Only one has Tm: the one without comes first. Neither has Tm:
        // order by Da, then by Ti when the Da values are equal.
        if (o1.getTm() != null && o2.getTm() != null) {
            return o1.getTm().compareTo(o2.getTm());
        } else if (o1.getTm() != null && o2.getTm() == null) {
            return 1;
        } else if (o1.getTm() == null && o2.getTm() != null) {
            return -1;
        } else {
            if (o1.getDa().equals(o2.getDa())) {
                return o1.getTi().compareTo(o2.getTi());
            } else {
                return o1.getDa().compareTo(o2.getDa());
            }
        }

    }

}
