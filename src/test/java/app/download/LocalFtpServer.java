package app.download;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * A tiny FTP server on this machine's loopback for the ftp command's test: one session at a time,
 * passive mode, a flat directory of in-memory files (LIST and RETR), any user.
 */
final class LocalFtpServer implements Closeable {
    private final ServerSocket control = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
    private final Map<String, byte[]> files;
    private final Thread thread = new Thread(this::serve, "local-ftp");

    LocalFtpServer(Map<String, byte[]> files) throws IOException {
        this.files = files;
        thread.setDaemon(true);
        thread.start();
    }

    int port() {
        return control.getLocalPort();
    }

    private void serve() {
        while (!control.isClosed()) {
            try (Socket session = control.accept()) {
                session(session);
            } catch (IOException e) {
                // closed, or the client went away
            }
        }
    }

    private void session(Socket session) throws IOException {
        BufferedReader in = new BufferedReader(new InputStreamReader(session.getInputStream(), StandardCharsets.US_ASCII));
        PrintWriter out = new PrintWriter(session.getOutputStream(), true);
        ServerSocket data = null;
        out.print("220 ready\r\n");
        out.flush();
        String line;
        while ((line = in.readLine()) != null) {
            String verb = line.split(" ")[0].toUpperCase();
            String arg = line.length() > verb.length() ? line.substring(verb.length() + 1).trim() : "";
            switch (verb) {
                case "USER": reply(out, "331 password"); break;
                case "PASS": reply(out, "230 logged in"); break;
                case "SYST": reply(out, "215 UNIX Type: L8"); break;
                case "PWD": reply(out, "257 \"/\""); break;
                case "CWD": case "TYPE": reply(out, "200 ok"); break;
                case "PASV":
                    data = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
                    int p = data.getLocalPort();
                    reply(out, "227 Entering Passive Mode (127,0,0,1," + (p >> 8) + "," + (p & 0xff) + ")");
                    break;
                case "LIST": {
                    String name = arg.replaceAll("^.*/", "");
                    StringBuilder listing = new StringBuilder();
                    for (Map.Entry<String, byte[]> file : files.entrySet()) {
                        if (name.isEmpty() || name.equals(".") || name.equals(file.getKey())) {
                            listing.append("-rw-r--r-- 1 u g ").append(file.getValue().length)
                                    .append(" Jan 01 2020 ").append(file.getKey()).append("\r\n");
                        }
                    }
                    send(out, data, listing.toString().getBytes(StandardCharsets.US_ASCII));
                    break;
                }
                case "RETR": {
                    byte[] content = files.get(arg.replaceAll("^.*/", ""));
                    if (content == null) {
                        reply(out, "550 no such file");
                    } else {
                        send(out, data, content);
                    }
                    break;
                }
                case "QUIT": reply(out, "221 bye"); return;
                default: reply(out, "502 not implemented");
            }
        }
    }

    private static void send(PrintWriter out, ServerSocket data, byte[] content) throws IOException {
        reply(out, "150 opening data connection");
        try (Socket socket = data.accept(); OutputStream stream = socket.getOutputStream()) {
            stream.write(content);
        } finally {
            data.close();
        }
        reply(out, "226 done");
    }

    private static void reply(PrintWriter out, String text) {
        out.print(text + "\r\n");
        out.flush();
    }

    @Override
    public void close() throws IOException {
        control.close();
    }
}
