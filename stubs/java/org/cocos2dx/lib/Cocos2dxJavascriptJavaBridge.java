// Stand-in for the Cocos2d-x engine's Java-to-JavaScript bridge: there is no script engine, so
// each script the engine would run is printed instead.
package org.cocos2dx.lib;

public class Cocos2dxJavascriptJavaBridge {

    public static int evalString(String script) {
        System.out.println("js: " + script);
        return 0;
    }
}
