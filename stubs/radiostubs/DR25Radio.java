package radiostubs;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * Stand-in for a DR-25 radio on its TCP programming port. It is not the radio: it listens on
 * 127.0.0.1, does the telnet-style login with the user and password it is given, answers the
 * dumps ("channels dump", "gensets dump", "roip dump", "lic serial") from what it stores and
 * stores what "channels", "gensets" and "roip" write. Its 8 channels start on a frequency of the
 * band given (UHF 430-470, U0 400-450, VHF 135-175 MHz).
 *
 * Usage: DR25Radio UHF|U0|VHF USER PASSWORD [PORT], PORT being 2323 unless given.
 */
public class DR25Radio {

    private final String user;
    private final String pwd;
    private final ServerSocket server;
    private final TreeMap<Integer, Map<String, String>> channels = new TreeMap<>();
    private final Map<String, String> gensets = new LinkedHashMap<>();
    private final TreeMap<Integer, Map<String, String>> sites = new TreeMap<>();

    public DR25Radio(String band, String user, String pwd, int port) throws IOException {
        this.user = user;
        this.pwd = pwd;
        server = new ServerSocket();
        server.setReuseAddress(true);
        // A stand-in closed just before may still hold the port for a moment.
        for (int tries = 20; ; tries--) {
            try {
                server.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port));
                break;
            } catch (java.net.BindException ex) {
                if (tries == 0) {
                    throw ex;
                }
                try {
                    Thread.sleep(100);
                } catch (InterruptedException ie) {
                    throw ex;
                }
            }
        }
        String freq = band.equals("VHF") ? "146000000" : "433075000";
        for (int ch = 0; ch < 8; ch++) {
            channels.put(ch, parse("ch=" + ch + " mode=0 rpl=0 tpl=0 rcc=1 tcc=1 rxf=" + freq + " txf=" + freq + " pwr=2 rptr=0"));
        }
        gensets.putAll(parse("addr=10.100.100.100 gw=10.100.100.1 mask=255.255.255.0 login=admin pwd=admin "
                + "dname=DR25 dhcp=0 voip_retr=0 sql=5 w_ch=0 beacon_tmt=60 beacon_dur=1"));
    }

    private static Map<String, String> parse(String line) {
        Map<String, String> m = new LinkedHashMap<>();
        for (String token : line.trim().split("\\s+")) {
            int eq = token.indexOf('=');
            if (eq > 0) {
                m.put(token.substring(0, eq), token.substring(eq + 1));
            }
        }
        return m;
    }

    private static void send(OutputStream out, String text) throws IOException {
        out.write(text.getBytes());
        out.flush();
    }

    public void close() throws IOException {
        server.close();
    }

    /**
     * Serves one client after another until the socket is closed.
     */
    public void serve() throws IOException {
        while (!server.isClosed()) {
            try (Socket s = server.accept()) {
                session(s);
            } catch (IOException | RuntimeException ex) {
                if (server.isClosed()) {
                    return;
                }
            }
        }
    }

    private void session(Socket s) throws IOException {
        BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream()));
        OutputStream out = s.getOutputStream();
        out.write(new byte[]{(byte) 0xFF, (byte) 0xFB, 0x01});
        out.flush();
        in.readLine();
        send(out, "login:");
        if (!user.equals(in.readLine())) {
            send(out, "login:");
            return;
        }
        send(out, "pwd:");
        if (!pwd.equals(in.readLine())) {
            send(out, "login:");
            return;
        }
        send(out, "Ok\r\n");
        String line;
        while ((line = in.readLine()) != null) {
            line = line.trim();
            if (line.equals("channels dump")) {
                StringBuilder b = new StringBuilder();
                for (Map.Entry<Integer, Map<String, String>> e : channels.entrySet()) {
                    Map<String, String> c = e.getValue();
                    boolean narrow = c.containsKey("rxfn");
                    b.append("CH:").append(e.getKey()).append(",ON:1,RXF:").append(narrow ? c.get("rxfn") : c.get("rxf"))
                            .append(",TXF:").append(c.get("txf")).append(",RDCS:0,RPL:").append(c.get("rpl"))
                            .append(",RCC:").append(c.get("rcc")).append(",TDCS:0,TPL:").append(c.get("tpl"))
                            .append(",TCC:").append(c.get("tcc")).append(",PW:").append(c.get("pwr"))
                            .append(",NW:").append(narrow ? 1 : 0).append(",MODE:").append(c.get("mode"))
                            .append(",RPTR:").append(c.get("rptr")).append("\r\n");
                }
                send(out, b + "WORK_CH:" + gensets.get("w_ch") + "\r\nchannels:Ok\r\n");
            } else if (line.equals("gensets dump")) {
                send(out, "ADDR:" + gensets.get("addr") + ",GW:" + gensets.get("gw") + ",MASK:" + gensets.get("mask")
                        + ",DHCP:" + gensets.get("dhcp") + ",LOGIN:" + gensets.get("login") + ",PWD:" + gensets.get("pwd")
                        + ",DEVICE_NAME:" + gensets.get("dname") + ",VOIP_RETR:" + gensets.get("voip_retr")
                        + ",SQL:" + gensets.get("sql") + ",ROAM_BEAC_TMT:" + gensets.get("beacon_tmt")
                        + ",ROAM_BEAC_DUR:" + gensets.get("beacon_dur") + "\r\ngensets:Ok\r\n");
            } else if (line.equals("roip dump")) {
                StringBuilder b = new StringBuilder();
                for (Map.Entry<Integer, Map<String, String>> e : sites.entrySet()) {
                    String sock = e.getValue().get("sock");
                    int colon = sock.lastIndexOf(':') < 0 ? sock.length() : sock.lastIndexOf(':');
                    b.append("ROIP:").append(e.getKey()).append(",ADDR:").append(sock, 0, colon)
                            .append(",PORT:").append(sock.substring(Math.min(colon + 1, sock.length()))).append(",MODE:")
                            .append(e.getValue().get("mode")).append("\r\n");
                }
                send(out, b + "roip:Ok\r\n");
            } else if (line.equals("lic serial")) {
                send(out, "DR25-000123\r\n");
            } else if (line.startsWith("channels")) {
                Map<String, String> c = parse(line.substring("channels".length()));
                channels.put(Integer.parseInt(c.get("ch")), c);
                send(out, "channels:Ok\r\n");
            } else if (line.startsWith("gensets")) {
                gensets.putAll(parse(line.substring("gensets".length())));
                send(out, "gensets:Ok\r\n");
            } else if (line.startsWith("roip")) {
                Map<String, String> r = parse(line.substring("roip".length()));
                sites.put(Integer.parseInt(r.get("num")), r);
                send(out, "roip:Ok\r\n");
            } else if (line.equals("conf save")) {
                send(out, "conf:Ok\r\n");
            }
        }
    }

    public static void main(String[] args) throws IOException {
        if (args.length < 3) {
            System.err.println("usage: DR25Radio UHF|U0|VHF USER PASSWORD [PORT]");
            System.exit(2);
        }
        int port = args.length > 3 ? Integer.parseInt(args[3]) : 2323;
        System.out.println("DR-25 radio (" + args[0] + ") on 127.0.0.1:" + port);
        new DR25Radio(args[0], args[1], args[2], port).serve();
    }
}
