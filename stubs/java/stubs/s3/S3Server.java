// A stand-in for Amazon S3 for tests and local runs: serves root/<bucket>/<key> to HEAD and GET, signs and checks nothing.
package stubs.s3;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;

public class S3Server {
    private final HttpServer http;
    private final File root;

    private S3Server(HttpServer http, File root) {
        this.http = http;
        this.root = root;
    }

    /** Port 0 picks a free port. */
    public static S3Server start(int port, File root) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        final S3Server s = new S3Server(http, root);
        http.createContext("/", ex -> {
            try {
                s.handle(ex);
            } finally {
                ex.close();
            }
        });
        http.start();
        return s;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    // Paths arrive as /<original host>/<path>: virtual-host style <bucket>.s3...amazonaws.com/<key>,
    // or path style s3[.-]<region>.amazonaws.com/<bucket>/<key>.
    private void handle(HttpExchange ex) throws IOException {
        String[] p = ex.getRequestURI().getPath().substring(1).split("/", 2);
        String host = p[0], rest = p.length > 1 ? p[1] : "";
        String bucket;
        if (host.startsWith("s3.") || host.startsWith("s3-")) {
            String[] b = rest.split("/", 2);
            bucket = b[0];
            rest = b.length > 1 ? b[1] : "";
        } else {
            bucket = host.contains(".s3") ? host.substring(0, host.lastIndexOf(".s3")) : host;
        }
        boolean head = "HEAD".equals(ex.getRequestMethod());
        File dir = new File(root, bucket);
        if (rest.isEmpty()) {
            if (!dir.isDirectory()) {
                error(ex, 404, "NoSuchBucket", "The specified bucket does not exist", head);
                return;
            }
            // The region is fixed here, while S3 reports the region each bucket was created in.
            ex.getResponseHeaders().set("x-amz-bucket-region", "us-east-1");
            ex.sendResponseHeaders(200, -1);
            return;
        }
        File f = new File(dir, rest);
        if (!f.isFile() || !f.getCanonicalPath().startsWith(dir.getCanonicalPath() + File.separator)) {
            error(ex, 404, "NoSuchKey", "The specified key does not exist.", head);
            return;
        }
        long len = f.length(), from = 0, to = len - 1;
        String range = ex.getRequestHeaders().getFirst("Range");
        int code = 200;
        if (range != null && range.startsWith("bytes=")) {
            String[] r = range.substring(6).split("-", -1);
            // A suffix range such as bytes=-500, which S3 answers with the object's last 500
            // bytes, has an empty start and is not handled here.
            from = Long.parseLong(r[0]);
            if (!r[1].isEmpty()) to = Math.min(Long.parseLong(r[1]), len - 1);
            if (from > to) {
                error(ex, 416, "InvalidRange", "The requested range is not satisfiable", head);
                return;
            }
            code = 206;
            ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + len);
        }
        // The ETag here is always the MD5 of the whole file, whereas S3's ETag for a multipart
        // upload is not.
        ex.getResponseHeaders().set("ETag", "\"" + md5(f) + "\"");
        ex.getResponseHeaders().set("Last-Modified", DateTimeFormatter.RFC_1123_DATE_TIME
                .format(Instant.ofEpochMilli(f.lastModified()).atOffset(ZoneOffset.UTC)));
        ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        if (head) {
            ex.getResponseHeaders().set("Content-Length", Long.toString(len));
            ex.sendResponseHeaders(code, -1);
            return;
        }
        long n = to - from + 1;
        ex.sendResponseHeaders(code, n);
        try (RandomAccessFile in = new RandomAccessFile(f, "r"); OutputStream out = ex.getResponseBody()) {
            in.seek(from);
            byte[] buf = new byte[8192];
            for (int k; n > 0 && (k = in.read(buf, 0, (int) Math.min(buf.length, n))) > 0; n -= k) out.write(buf, 0, k);
        }
    }

    private static void error(HttpExchange ex, int code, String s3Code, String msg, boolean head) throws IOException {
        ex.getResponseHeaders().set("Content-Type", "application/xml");
        if (head) {
            ex.sendResponseHeaders(code, -1);
            return;
        }
        // The RequestId is fixed at 0 here, while S3 gives each request its own id.
        byte[] body = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Error><Code>" + s3Code + "</Code><Message>"
                + msg + "</Message><RequestId>0</RequestId></Error>").getBytes("UTF-8");
        ex.sendResponseHeaders(code, body.length);
        ex.getResponseBody().write(body);
    }

    private static String md5(File f) throws IOException {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(Files.readAllBytes(f.toPath()))) sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
    }
}
