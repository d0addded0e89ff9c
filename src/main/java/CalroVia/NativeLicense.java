package CalroVia;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

/**
 * The machine-side part of licensing: the NodeId, which names this machine to a licence.
 */
public class NativeLicense {
	/**
	 * The NodeId of this machine: a digest of its host name and its network cards' hardware
	 * addresses, as four groups of four hex digits.
	 */
	public static String LIC_GETNODEID() {
		try {
			List<String> parts = new ArrayList<String>();
			parts.add(InetAddress.getLocalHost().getHostName());
			Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
			while (interfaces != null && interfaces.hasMoreElements()) {
				byte[] address = interfaces.nextElement().getHardwareAddress();
				if (address != null && address.length > 0) {
					StringBuilder hex = new StringBuilder();
					for (byte b : address) {
						hex.append(String.format("%02X", b));
					}
					parts.add(hex.toString());
				}
			}
			Collections.sort(parts.subList(1, parts.size()));
			byte[] digest = MessageDigest.getInstance("SHA-256").digest(String.join("|", parts).getBytes("UTF-8"));
			StringBuilder id = new StringBuilder();
			for (int i = 0; i < 8; i++) {
				if (i > 0 && i % 2 == 0) {
					id.append('-');
				}
				id.append(String.format("%02X", digest[i]));
			}
			return id.toString();
		} catch (Exception e) {
			return null;
		}
	}
}
