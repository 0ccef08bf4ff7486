package com.gmail.louis1234567890987654321.teams;

class StringUtils {

    /**
     * True for text of letters and digits only, for example "Red42"; false for "red team" or "".
     */
    protected static boolean isAlphaNumberic(String s) {
        return s.matches("[a-zA-Z0-9]+");
    }
}
