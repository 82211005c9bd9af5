/*
 * Base for Robolectric game tests. Before each test it resets the shared SDK server, signs the
 * Facebook and Google device accounts out, turns IabHelper paying off and tees System.out into a
 * list of lines that the helpers search. run feeds script lines to GameHost and returns only the
 * lines they printed, and event pulls the data of the last bridge event with a given name.
 * registered chains run into a full mail registration. System.out is put back after each test.
 */
package com.sysavo.igod;

import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.selvodex.pwsdk.payutil.IabHelper;

import java.io.OutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import sdkserver.SdkServer;

/**
 * Runs the game through GameHost, as ./start does, and keeps what it prints.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameCase {
    protected final SdkServer server = SdkServer.shared();
    protected final GameHost host = new GameHost();
    private final List<String> lines = new ArrayList<>();
    private PrintStream console;

    @Before
    public void recordOutput() {
        server.reset();
        LoginManager.signOutOnDevice();
        GoogleSignIn.signOutOnDevice();
        IabHelper.setPaying(false);
        console = System.out;
        // Each byte still goes to the real console; a line is kept only once its newline arrives,
        // so a half-printed line is not in output yet.
        System.setOut(new PrintStream(new OutputStream() {
            private final StringBuilder line = new StringBuilder();

            @Override
            public synchronized void write(int b) {
                console.write(b);
                if (b == '\n') {
                    // Locked on lines, the same lock output() takes when it copies the list.
                    synchronized (lines) {
                        lines.add(line.toString());
                    }
                    line.setLength(0);
                } else {
                    line.append((char) b);
                }
            }
        }, true));
    }

    @After
    public void restoreOutput() {
        System.setOut(console);
    }

    /** Runs the lines as ./start would, and returns what they printed. */
    protected List<String> run(String... script) throws Exception {
        int from = output().size();
        for (String line : script) {
            host.line(line);
        }
        List<String> all = output();
        return new ArrayList<>(all.subList(from, all.size()));
    }

    protected List<String> output() {
        synchronized (lines) {
            return new ArrayList<>(lines);
        }
    }

    /** The data of the last event that the bridge sent to JS under that name, or null. */
    protected String event(String name) {
        String found = null;
        // The whole line must match, for any object name after cc. For js:
        // cc.SDKLeyu.getInstance()._eventReceiver('onShareSucceed','') the data is the empty
        // string, and the loop keeps the last match.
        Pattern pattern = Pattern.compile("js: cc\\.\\w+\\.getInstance\\(\\)\\._eventReceiver\\('" + name + "','(.*)'\\)");
        for (String line : output()) {
            Matcher m = pattern.matcher(line);
            if (m.matches()) {
                found = m.group(1);
            }
        }
        return found;
    }

    protected boolean printed(String text) {
        for (String line : output()) {
            if (line.contains(text)) {
                return true;
            }
        }
        return false;
    }

    /** Starts the game, registers a mail account from the login screen and is logged in with it. */
    protected void registered(String mail, String password) throws Exception {
        host.launch();
        run("js SDKLeyu.login", "tap pw_login_registerBtn", "type pw_register_mail " + mail, "tap pw_register_codeBtn");
        run("type pw_register_code " + server.mailCode(mail), "type pw_register_password " + password, "tap pw_register_btn");
    }
}
