package com.solrinix.genesis_core.control;

import com.solrinix.genesis_core.model.AppProfile;

import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;

/** Runs stubs/ErpServer.java on a free port, as the README starts it, and points GLOBAL_SESSION at it. */
public class ErpStandIn implements AutoCloseable {
    public final int port;
    private final Process process;

    public ErpStandIn() throws Exception {
        try (ServerSocket free = new ServerSocket(0)) { port = free.getLocalPort(); }
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        process = new ProcessBuilder(java, "stubs/ErpServer.java", String.valueOf(port)).inheritIO().start();
        for (int i = 0; ; i++) {
            try (Socket s = new Socket("127.0.0.1", port)) { break; } catch (Exception e) {
                if (i > 300 || !process.isAlive()) throw new IllegalStateException("ErpServer did not start", e);
                Thread.sleep(100);
            }
        }
        AppProfile profile = new AppProfile();
        profile.ServerProtocol = "http://";
        profile.ServerHost = "127.0.0.1:" + port;
        profile.ServerCode = "C1";
        GLOBAL_SESSION.CurrentProfile = profile;
        GLOBAL_SESSION.connection = new ServerConnection();
    }

    @Override
    public void close() throws Exception {
        process.destroy();
        process.waitFor();
    }
}
