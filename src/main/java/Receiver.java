/*
 * Joins a fixed multicast group on the interface picked by its index in the system list, then
 * prints each datagram as text until killed.
 */
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.NetworkInterface;
import java.util.Enumeration;

public class Receiver {
	private static final String grpStr = "228.4.5.6";
	private static final int port = 4242;
	
	static int num = 0;

	public static void main(String[] args) {
		
		if (args.length != 1) {
			System.out
			.println("USAGE: java -jar Receiver.jar IfID\n" +
					" Where IfID is the index of the network interface. The first Interface has ID 0");
			System.exit(1);
		}
		
		try {
			MulticastSocket s = new MulticastSocket(port);

			// Learn the network interfaces and use the one at the given index
			
			Enumeration nifs_enum = NetworkInterface.getNetworkInterfaces();
			int cnt = 0;
			while(nifs_enum.hasMoreElements()) {
				NetworkInterface nif = (NetworkInterface) nifs_enum.nextElement();
				// A non-numeric argument throws here; an index past the end leaves the socket on
				// its default interface.
				if (cnt == Integer.parseInt(args[0])) {
					s.setNetworkInterface(nif);
					break;
				}
				cnt++;
			}
			
			InetAddress group = InetAddress.getByName(grpStr);
			s.joinGroup(group);

			while (true) {
				byte buf[] = new byte[1024];

				DatagramPacket recv = new DatagramPacket(buf, buf.length);
				s.receive(recv);

				// The whole 1024-byte buffer is decoded; trim drops the zero bytes left after a
				// short packet.
				String rec = new String(recv.getData()).trim();
				System.out.println("Received: " + rec );
				
			}
		} catch (Exception e) {
			// Setup and receive failures both end here, leaving main.
			System.err.println("Couldn't initialize multicast socket.");
		}
	}
}
