package com.quaberix.am_motion;

// One ranking entry, as ranking.php lists it
class Person {
    String userName;
    int points;

    /**
     * Keeps the name as given, null included; points are not range-checked.
     */
    Person(String userName, int points) {
        this.userName = userName;
        this.points = points;
    }
}
