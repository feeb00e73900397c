package com.lorrotor.facebooksdk;

public final class R  {
    private R() {}

    public static final class string {
        public static final int CONSUMER_KEY = 2131820547;
        public static final int CONSUMER_SECRET = 2131820548;
        private string() {}
    }
}
