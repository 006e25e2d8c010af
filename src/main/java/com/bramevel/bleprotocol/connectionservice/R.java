package com.bramevel.bleprotocol.connectionservice;

public final class R {
    private R() {
          /* empty */
    }

    public static final class string {
        public static final int app_name = 0x7f120088;

        private string() {
        /* empty */
        }

    }
}
