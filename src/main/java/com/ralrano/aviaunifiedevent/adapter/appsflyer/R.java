package com.ralrano.aviaunifiedevent.adapter.appsflyer;

public final class R {
    private R() {
    }
}
