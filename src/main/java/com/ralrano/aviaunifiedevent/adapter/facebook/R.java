package com.ralrano.aviaunifiedevent.adapter.facebook;

public final class R {
    private R() {
    }
}
