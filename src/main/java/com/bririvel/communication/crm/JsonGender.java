package com.bririvel.communication.crm;

//these lowercase names aren't style errors, they are the values used in JSON bodies
public enum JsonGender {
    /**
     * Renaming a constant changes the value sent, so keep the exact case.
     */
    male, female
}
