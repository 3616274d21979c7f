// Stand-in for Mojang's profile API (stubs/, not the real service): the two lookups SkinManager makes, on 127.0.0.1.
package standin;

import com.sun.net.httpserver.HttpServer;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public final class MojangApi {
    /** Serves the given account names on the port (0 takes a free one); the textures are signed with a key made here. */
    public static HttpServer start(int port, String... names) throws Exception {
        // A fresh key pair is made on each start, so these signatures never verify against
        // Mojang's published public key.
        KeyPair keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        Map<String, String> ids = new HashMap<>(), byId = new HashMap<>();
        for (String n : names) { String id = UUID.nameUUIDFromBytes(n.getBytes(StandardCharsets.UTF_8)).toString().replace("-", ""); ids.put(n.toLowerCase(Locale.ROOT), id); byId.put(id, n); }
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", x -> {
            String path = x.getRequestURI().getPath(), last = path.substring(path.lastIndexOf('/') + 1), body = null;
            boolean session = path.startsWith("/session/minecraft/profile/");
            String id = path.startsWith("/users/profiles/minecraft/") ? ids.get(last.toLowerCase(Locale.ROOT)) : session && byId.containsKey(last) ? last : null;
            if (id != null) {
                body = "{\"id\":\"" + id + "\",\"name\":\"" + byId.get(id) + "\"";
                // Properties are always signed here, whereas the real session server signs only
                // when the request asks with unsigned=false.
                if (session) {
                    // The encoded value has no timestamp field, unlike the real one, and its skin
                    // URL points at 127.0.0.1.
                    String value = Base64.getEncoder().encodeToString(("{\"profileId\":\"" + id + "\",\"profileName\":\"" + byId.get(id) + "\",\"textures\":{\"SKIN\":{\"url\":\"http://127.0.0.1/texture/" + id + "\"}}}").getBytes(StandardCharsets.UTF_8));
                    try {
                        Signature sig = Signature.getInstance("SHA1withRSA"); sig.initSign(keys.getPrivate()); sig.update(value.getBytes(StandardCharsets.UTF_8));
                        body += ",\"properties\":[{\"name\":\"textures\",\"value\":\"" + value + "\",\"signature\":\"" + Base64.getEncoder().encodeToString(sig.sign()) + "\"}]";
                    } catch (Exception e) { throw new IllegalStateException(e); }
                }
                body += "}";
            }
            byte[] bytes = body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8);
            x.sendResponseHeaders(body == null ? 204 : 200, body == null ? -1 : bytes.length);
            x.getResponseBody().write(bytes); x.close();
        });
        server.start();
        return server;
    }

    public static void main(String[] args) throws Exception {
        HttpServer s = start(Integer.parseInt(args[0]), Arrays.copyOfRange(args, 1, args.length));
        System.out.println("Mojang API stand-in on 127.0.0.1:" + s.getAddress().getPort());
    }
}
