package com.dranolio.muslimDating.Utils;

import java.util.Calendar;

public class CalcularEdad {

    private int age;

    /**
     * Expects numeric "month-day-year" parts separated by '-'. Fewer than three parts throws
     * ArrayIndexOutOfBoundsException, and non-digits throw NumberFormatException.
     */
    public CalcularEdad(String dateOfBirth) {

        String[] cutHereAndThere = dateOfBirth.split("-");

        String month = cutHereAndThere[0];
        String day = cutHereAndThere[1];
        String year = cutHereAndThere[2];

        int monthInt = Integer.parseInt(month); //Month
        int dayInt = Integer.parseInt(day); //Day
        int yearInt = Integer.parseInt(year); //Year

        setAge(yearInt, monthInt, dayInt);
    }

    public int getAge() {
        return age;
    }

    public void setAge(int yearFinal, int monthFinal, int dayFinal) {

        Calendar cal = Calendar.getInstance();
        int currentYear = cal.get(Calendar.YEAR);
        int currentDay = cal.get(Calendar.MONTH) * 100 + cal.get(Calendar.DAY_OF_MONTH);

        Calendar dob = Calendar.getInstance();
        dob.set(yearFinal, monthFinal - 1, dayFinal);
        int dobYear = dob.get(Calendar.YEAR);
        int dobDay = dob.get(Calendar.MONTH) * 100 + dob.get(Calendar.DAY_OF_MONTH);

        // Year difference, minus one if today's month and day come before the birth month and day.
        // Example: 2024 - 2000 = 24, and with today on May 29 and birth on July 18 the age is 23.
        int ageInt = currentYear - dobYear;
        if (currentDay < dobDay) {
            ageInt--;
        }

        this.age = ageInt;
    }
}
