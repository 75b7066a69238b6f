/*
 * Checks the barcode service end to end. A request for a QR code of a seed text goes through the
 * client's request service to a DataServer, and ZXing decodes the base64 image that comes back to
 * the same seed. The request's connection must be closed afterwards, and once the server is
 * stopped, the same request must throw ServiceException.
 */
package com.drake.mnr;

import static org.junit.Assert.assertEquals;

import com.drake.mnr.exception.ServiceException;
import com.drake.mnr.model.data.BarcodeRequest;
import com.drake.mnr.model.data.BarcodeResponse;
import com.drake.stubs.DataServer;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Base64;

import javax.imageio.ImageIO;

import org.junit.Test;

/** A QR code image for a text, through getRequestService(). */
public class BarcodeTest {

	private static BarcodeResponse qrCode(String seed) throws ServiceException {
		BarcodeRequest request = new BarcodeRequest();
		request.setType(BarcodeRequest.QR_CODE);
		request.setStringSeed(seed);
		return (BarcodeResponse) MinervaClient.getIstance().getRequestService().execute(request, BarcodeResponse.class);
	}

	/** The machine's open TCP connections that have the server's port at either end. */
	private static long openConnections(DataServer server) throws IOException {
		// /proc/net/tcp writes ports as four uppercase hex digits after a colon, so port 9091
		// becomes :2383.
		String port = String.format(":%04X", server.getPort());
		long open = 0;
		for (String table : new String[] { "/proc/net/tcp", "/proc/net/tcp6" }) {
			for (String line : Files.readAllLines(Paths.get(table))) {
				String[] fields = line.trim().split("\\s+");
				// Fields 1 and 2 are the local and remote addresses and field 3 is the state,
				// where 01 means established; the header line's state column never matches.
				if ("01".equals(fields[3]) && (fields[1].endsWith(port) || fields[2].endsWith(port))) {
					open++;
				}
			}
		}
		return open;
	}

	@Test
	public void qrCodeDecodesToItsSeedAndFailsWithoutTheServer() throws Exception {
		DataServer server = StandIn.start();
		MinervaClient.initialize("Visit4You", "key", StandIn.properties(server, null));
		BufferedImage image;
		try {
			image = ImageIO.read(new ByteArrayInputStream(Base64.getDecoder().decode(qrCode("SCHEDA_1").getBase64StringImage())));
			// the request closes its connection when it is done
			long deadline = System.currentTimeMillis() + 5000;
			while (openConnections(server) > 0 && System.currentTimeMillis() < deadline) {
				Thread.sleep(20);
			}
			assertEquals(0, openConnections(server));
		} finally {
			server.stop();
		}
		// The pixels are packed ARGB ints, one per pixel, row by row, which RGBLuminanceSource
		// turns into luminance.
		int[] pixels = image.getRGB(0, 0, image.getWidth(), image.getHeight(), null, 0, image.getWidth());
		BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(image.getWidth(), image.getHeight(), pixels)));
		assertEquals("SCHEDA_1", new QRCodeReader().decode(bitmap).getText());

		// The server is already stopped here, so the call must fail.
		try {
			qrCode("SCHEDA_1");
			throw new AssertionError("no ServiceException");
		} catch (ServiceException expected) {
		}
	}
}
