package com.ralrano.aviaunifiedevent.core;

public final class R {
    private R(){}
}
