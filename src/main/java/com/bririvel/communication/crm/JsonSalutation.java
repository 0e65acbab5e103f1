package com.bririvel.communication.crm;

//these names aren't style errors, they are the values used in JSON bodies
public enum JsonSalutation {
    /**
     * Case matters: these names are matched exactly, so Mr and not MR.
     */
    Mr, Ms
}
