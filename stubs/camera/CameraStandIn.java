/*
 * Stand-in for the Wi-Fi camera (a device): serves its MJPEG stream on port 9527 and its line
 * link on port 8899 on this machine. JDK only.
 *
 *   java stubs/camera/CameraStandIn.java
 *
 * Lines typed on standard input (PHOTOGRAPH, SHOOT, SHUTDOWN, ...) go to the connected app.
 * Point the app at it with the system property camera.host=127.0.0.1.
 */
package camera;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class CameraStandIn implements AutoCloseable {
    public static final int STREAM_PORT = 9527;
    public static final int LINK_PORT = 8899;
    public static final int WIDTH = 1280;
    public static final int HEIGHT = 720;
    private static final int FPS = 15;
    private static final Pattern COMMAND = Pattern.compile("\"command\"\\s*:\\s*\"([^\"]*)\"");

    private final ServerSocket streamServer;
    private final ServerSocket linkServer;
    private final List<PrintWriter> links = new CopyOnWriteArrayList<>();
    private final List<Socket> clients = new CopyOnWriteArrayList<>();
    private volatile boolean open = true;
    private byte[] frame;
    private long frameNo = 0;

    public CameraStandIn() throws IOException {
        System.setProperty("java.awt.headless", "true");
        streamServer = listen(STREAM_PORT);
        linkServer = listen(LINK_PORT);
        thread("frames", this::makeFrames);
        thread("stream", () -> accept(streamServer, this::stream));
        thread("link", () -> accept(linkServer, this::link));
    }

    /** Runs until it is stopped (Ctrl-C), also after its standard input ends. */
    public static void main(String[] args) throws IOException, InterruptedException {
        CameraStandIn camera = new CameraStandIn();
        System.out.println("camera stand-in: stream on port " + STREAM_PORT + ", link on port " + LINK_PORT
                + "; lines typed here go to the app");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        String line;
        while ((line = in.readLine()) != null) {
            camera.send(line);
        }
        Thread.sleep(Long.MAX_VALUE);
    }

    /** Sends a line to every connected app. */
    public void send(String line) {
        for (PrintWriter out : links) {
            out.println(line);
        }
    }

    /** Stops listening and drops every client. */
    @Override
    public void close() throws IOException {
        open = false;
        streamServer.close();
        linkServer.close();
        for (Socket client : clients) {
            client.close();
        }
    }

    private static ServerSocket listen(int port) throws IOException {
        ServerSocket server = new ServerSocket();
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress(port));
        return server;
    }

    private static void thread(String name, Runnable body) {
        Thread t = new Thread(body, "camera-" + name);
        t.setDaemon(true);
        t.start();
    }

    /** A new 1280x720 JPEG 15 times a second: a colour that changes, and a bar that moves. */
    private void makeFrames() {
        BufferedImage image = new BufferedImage(WIDTH, HEIGHT, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        for (long n = 0; open; n++) {
            g.setColor(Color.getHSBColor((n % 90) / 90f, 0.6f, 0.8f));
            g.fillRect(0, 0, WIDTH, HEIGHT);
            g.setColor(Color.WHITE);
            g.fillRect((int) (n * 16 % WIDTH), 0, 40, HEIGHT);
            ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
            try {
                ImageIO.write(image, "jpg", jpeg);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            synchronized (this) {
                frame = jpeg.toByteArray();
                frameNo = n + 1;
                notifyAll();
            }
            sleep(1000 / FPS);
        }
    }

    /** Serves each client that the server accepts on a thread of its own. */
    private void accept(ServerSocket server, Consumer<Socket> serve) {
        while (open) {
            try {
                final Socket client = server.accept();
                clients.add(client);
                thread("client", () -> serve.accept(client));
            } catch (IOException e) {
                return;
            }
        }
    }

    /** Any path: a multipart/x-mixed-replace answer, one JPEG part a frame. */
    private void stream(Socket client) {
        try (Socket s = client) {
            BufferedReader request = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.ISO_8859_1));
            String header;
            while ((header = request.readLine()) != null && !header.isEmpty()) {
                // the request line and headers are not needed
            }
            OutputStream out = s.getOutputStream();
            out.write(("HTTP/1.0 200 OK\r\n"
                    + "Content-Type: multipart/x-mixed-replace; boundary=frame\r\n"
                    + "Cache-Control: no-cache\r\n"
                    + "Connection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
            long sent = 0;
            while (open) {
                byte[] jpeg;
                synchronized (this) {
                    while (frameNo == sent && open) {
                        wait(1000);
                    }
                    jpeg = frame;
                    sent = frameNo;
                }
                out.write(("--frame\r\nContent-Type: image/jpeg\r\nContent-Length: " + jpeg.length
                        + "\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
                out.write(jpeg);
                out.write("\r\n".getBytes(StandardCharsets.ISO_8859_1));
                out.flush();
            }
        } catch (IOException | InterruptedException e) {
            // the client left
        } finally {
            clients.remove(client);
        }
    }

    /** Sends a status line, then answers each line with a line carrying the same command. */
    private void link(Socket client) {
        PrintWriter out = null;
        try (Socket s = client) {
            out = new PrintWriter(s.getOutputStream(), true);
            links.add(out);
            out.println("{\"status\":\"0\",\"command\":\"1\",\"Resolution\":\"" + WIDTH + "x" + HEIGHT + "\"}");
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream()));
            String line;
            while ((line = in.readLine()) != null) {
                if (line.trim().isEmpty()) {
                    continue;
                }
                Matcher m = COMMAND.matcher(line);
                String command = m.find() ? m.group(1) : line.trim();
                out.println("{\"status\":\"0\",\"command\":\"" + command + "\"}");
            }
        } catch (IOException e) {
            // the app left
        } finally {
            links.remove(out);
            clients.remove(client);
        }
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
