/*
 * Stand-in for the Cocos2d-x JS bridge (a game engine that no registry serves). There is no JS
 * engine: each script handed to evalString is kept, in order, for the host to read.
 */
package org.cocos2dx.lib;

import java.util.ArrayList;
import java.util.List;

public final class Cocos2dxJavascriptJavaBridge {
    private static final List<String> evaluated = new ArrayList<>();

    private Cocos2dxJavascriptJavaBridge() {}

    public static synchronized int evalString(String script) {
        evaluated.add(script);
        return 1;
    }

    public static synchronized List<String> getEvaluated() {
        return new ArrayList<>(evaluated);
    }
}
