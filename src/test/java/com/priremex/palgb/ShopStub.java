package com.priremex.palgb;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** Runs the stand-in shop server (stubs/server) in its own JVM, once per test JVM. */
public final class ShopStub {
    private static BlockingQueue<String> lines = new LinkedBlockingQueue<>();
    private static Process process;
    private static Writer stdin;

    private ShopStub() {}

    @SuppressWarnings("unchecked")
    public static synchronized void start() {
        if (process != null && process.isAlive()) return;
        // A test class with its own @Config runs in another Robolectric sandbox, with its own copy of this class: share the server.
        Object[] running = (Object[]) System.getProperties().get(ShopStub.class.getName());
        if (running != null && ((Process) running[0]).isAlive()) {
            process = (Process) running[0];
            lines = (BlockingQueue<String>) running[1];
            stdin = (Writer) running[2];
            return;
        }
        try {
            Process p = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
                    "-cp", System.getProperty("stub.classpath"), "shopstub.ShopServer",
                    System.getProperty("stub.keystore"), System.getProperty("stub.catalogue"))
                    .redirectError(ProcessBuilder.Redirect.INHERIT).start();
            Runtime.getRuntime().addShutdownHook(new Thread(p::destroy));
            Thread reader = new Thread(() -> {
                try (BufferedReader out = new BufferedReader(new InputStreamReader(p.getInputStream(), StandardCharsets.UTF_8))) {
                    for (String line; (line = out.readLine()) != null; ) lines.add(line);
                } catch (IOException ignored) {
                }
                lines.add("exit");
            });
            reader.setDaemon(true);
            reader.start();
            String first = lines.poll(60, TimeUnit.SECONDS);
            if (!"ready".equals(first)) {
                p.destroy();
                throw new IllegalStateException("shop stub did not start: " + first);
            }
            process = p;
            stdin = new OutputStreamWriter(p.getOutputStream(), StandardCharsets.UTF_8);
            System.getProperties().put(ShopStub.class.getName(), new Object[]{p, lines, stdin});
        } catch (IOException | InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Sets an order's status on the server, as the payment service would; returns once the server has done it. */
    public static void setStatus(int orderId, String status) {
        command("status " + orderId + " " + status, "status " + orderId + " " + status);
    }

    /** Sets a field of a catalogue product to a JSON value, as the shop's panel would; returns once the server has done it. */
    public static void editProduct(int productId, String field, String json) {
        command("edit " + productId + " " + field + " " + json, "edit " + productId + " " + field);
    }

    /** Writes a line to the server's standard input and waits for its acknowledgement. */
    private static synchronized void command(String line, String ack) {
        start();
        try {
            stdin.write(line + "\n");
            stdin.flush();
            String reply = lines.poll(10, TimeUnit.SECONDS);
            if (!ack.equals(reply)) throw new IllegalStateException("shop stub answered: " + reply);
        } catch (IOException | InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }
}
