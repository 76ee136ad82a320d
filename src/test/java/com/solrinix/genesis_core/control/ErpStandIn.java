package com.solrinix.genesis_core.control;

import android.util.SparseArray;

import com.solrinix.genesis_core.AuthActivity;
import com.solrinix.genesis_core.R;
import com.solrinix.genesis_core.model.AppProfile;

import org.robolectric.Robolectric;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;

/** Runs stubs/ErpServer.java on a free port, as the README starts it, and stores a profile for it as Setup does. */
public class ErpStandIn implements AutoCloseable {
    public final int port;
    private final Process process;

    public ErpStandIn() throws Exception {
        try (ServerSocket free = new ServerSocket(0)) { port = free.getLocalPort(); }
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        process = new ProcessBuilder(java, "stubs/ErpServer.java", String.valueOf(port)).redirectOutput(ProcessBuilder.Redirect.DISCARD)
                .redirectError(ProcessBuilder.Redirect.DISCARD).start();
        for (int i = 0; ; i++) {
            try (Socket s = new Socket("127.0.0.1", port)) { break; } catch (Exception e) {
                if (i > 300 || !process.isAlive()) throw new IllegalStateException("ErpServer did not start", e);
                Thread.sleep(100);
            }
        }
    }

    /** Stores a profile for the stand-in as Setup does and initialises GLOBAL_SESSION and the app id from it as SplashActivity does (inside a test). */
    public ErpStandIn storeProfile() {
        AppProfile profile = new AppProfile();
        profile.ServerProtocol = "http://";
        profile.ServerHost = "127.0.0.1:" + port;
        profile.ServerCode = "C1";
        profile.AppID = "genStockTransfer";
        profile.Name = "Stand-in";
        LiteDB db = new LiteDB(RuntimeEnvironment.getApplication());
        db.updateAppProfile(profile);
        db.updateSetting(1, profile.ServerCode);
        db.updateSetting(4, "");
        RuntimeEnvironment.getApplication().getSharedPreferences(RuntimeEnvironment.getApplication().getString(R.string.app_name), 0).edit()
                .putString("APP_ID", profile.AppID).putString("APP_MODULE", "STK").apply();
        GLOBAL_SESSION.ini(RuntimeEnvironment.getApplication(), profile.AppID);
        GLOBAL_SESSION.SetAuth(profile.AppID, "STK", "", "", "", "");
        return this;
    }

    /** The licence is always refused, so screens behind sign-in start with the answer that AuthActivity stores on success. */
    public ErpStandIn signIn() {
        SparseArray<String> answer = new SparseArray<>();
        String[][] fields = {{"0", "0"}, {"2", "ADMIN"}, {"3", "Administrator"}, {"4", "ADMIN"}, {"12", "01"}, {"13", "001"}, {"16", "1"}};
        for (String[] field : fields) answer.put(Integer.parseInt(field[0]), field[1]);
        GLOBAL_SESSION.SaveSignIn(Robolectric.buildActivity(AuthActivity.class).setup().get(), answer);
        GLOBAL_SESSION.UpdateSignTime();
        return this;
    }

    @Override
    public void close() throws Exception {
        process.destroy();
        process.waitFor();
    }
}
