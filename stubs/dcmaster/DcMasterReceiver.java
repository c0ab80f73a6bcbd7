/*
 * Stand-in for the DC master, the performance-data server outside this library (kept out of its
 * jar). It listens on a port and prints every record line that DataOutput sends:
 * type id, type name and URL-encoded key=value pairs, separated by tabs.
 * Run: java -cp target/classes dcmaster.DcMasterReceiver [port, default 9123]
 */
package dcmaster;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

public class DcMasterReceiver {

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 9123;
		try (ServerSocket server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"))) {
			System.out.println("DC master stand-in listening on 127.0.0.1:" + port);
			while (true) {
				final Socket socket = server.accept();
				new Thread(new Runnable() {
					@Override
					public void run() {
						try (BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"))) {
							String line;
							while ((line = in.readLine()) != null) {
								System.out.println(line);
							}
						} catch (Exception e) {
							System.out.println("connection closed: " + e.getMessage());
						}
					}
				}).start();
			}
		}
	}
}
