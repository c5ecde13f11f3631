/*
 * Exercises Connector.open for each scheme the VM handles: http against the stub server, a raw
 * socket on loopback, sms and file, plus file-system roots and the PIM list. Each test starts a
 * fresh VM on a set-up Activity along with the stub server. The file tests work in directories
 * under /sdcard on the host and delete what they create. schemeRules covers the edges: an unknown
 * scheme, a 404, a path outside /sdcard, removed storage, and a message address that overrides the
 * connection's.
 */
package com.selnorex.vm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Environment;

import com.selnorex.vm.core.FileConnectionImpl;
import com.selnorex.vm.core.Util;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermission;
import java.util.Collections;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.StreamConnection;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemRegistry;
import javax.microedition.pim.ContactList;
import javax.microedition.pim.PIM;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;

import stubs.FileServer;

/** Connections by URL scheme, file roots and PIM. */
@RunWith(VMTestRunner.class)
public class ConnectionTest {

	@Before
	public void setUp() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		VM.init(activity, 360, 640, 1f, 1f);
		FileServer.start();
		// File URLs resolve to this host path, so it has to exist before a test makes
		// subdirectories in it.
		new File("/sdcard").mkdirs();
	}

	@Test
	public void connectsByUrl() throws Exception {
		HttpConnection http = (HttpConnection) Connector.open("http://config.example/adconfig/rect.html");
		assertEquals(200, http.getResponseCode());
		// The body read through the connection must match the stub file byte for byte.
		assertArrayEquals(Util.inputStreamToBytes(new FileInputStream("stubs/www/adconfig/rect.html")),
				Util.inputStreamToBytes(http.openInputStream()));

		// Port 0 picks a free port, and backlog 1 on loopback keeps it to this one local
		// connection.
		final ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		// Accepts one client and writes back the byte it read plus one, so 41 sent comes back as
		// 42.
		new Thread() {
			public void run() {
				try (Socket s = server.accept()) {
					s.getOutputStream().write(s.getInputStream().read() + 1);
				} catch (Exception e) {
				}
			}
		}.start();
		StreamConnection socket = (StreamConnection) Connector.open("socket://localhost:" + server.getLocalPort());
		socket.openOutputStream().write(41);
		assertEquals(42, socket.openInputStream().read());
		socket.close();
		server.close();

		MessageConnection sms = (MessageConnection) Connector.open("sms://+5550100");
		TextMessage text = (TextMessage) sms.newMessage("text");
		text.setPayloadText("hi");
		sms.send(text);
		assertEquals("sms://+5550100", text.getAddress());
		// No incoming message is queued, so receive returns null.
		assertNull(sms.receive());

		File dir = new File("/sdcard/vmtest");
		dir.mkdir();
		FileConnection file = (FileConnection) Connector.open("file:///sdcard/vmtest/save.dat");
		OutputStream out = file.openOutputStream();
		out.write(new byte[] { 1, 2, 3 });
		out.close();
		// Listing the directory's own URL shows the one file just written through the connection.
		assertEquals("[save.dat]", Collections.list(((FileConnection) Connector.open("file:///sdcard/vmtest")).list()).toString());
		DataInputStream in = file.openDataInputStream();
		// readShort gives 0x0102; shifted left by 8 and or-ed with the next byte, 3, it makes
		// 0x010203.
		assertEquals(0x010203, in.readShort() << 8 | in.read());
		in.close();
		new File(dir, "save.dat").delete();
		dir.delete();

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// With storage mounted there is exactly one root, listed with a trailing slash.
		assertEquals("[/sdcard/]", Collections.list(FileSystemRegistry.listRoots()).toString());
		assertTrue(PIM.getInstance().openPIMList(1, 1) instanceof ContactList); // CONTACT_LIST, READ_ONLY
	}

	/** A file lists nothing, sees its volume's free space, stays writable when made readable, and is renamed in place. */
	@Test
	public void fileRules() throws Exception {
		File dir = new File("/sdcard/vmtest2");
		dir.mkdir();
		File data = new File(dir, "a.dat");
		FileOutputStream out = new FileOutputStream(data);
		out.write(new byte[] { 1, 2, 3 });
		out.close();
		// The file was written with plain java.io first, so the connection opens a file that
		// already exists.
		FileConnectionImpl file = (FileConnectionImpl) Connector.open("file:///sdcard/vmtest2/a.dat");
		assertFalse(file.list().hasMoreElements());
		assertFalse(file.list("*", false).hasMoreElements());
		// The free space reported is that of the volume, so it is larger than the 3-byte file.
		assertTrue(file.availableSize() > 3);
		file.setReadable(true);
		// Making the file readable must not drop the owner's write permission.
		assertTrue(Files.getPosixFilePermissions(data.toPath()).contains(PosixFilePermission.OWNER_WRITE));
		// rename takes a bare name and keeps the directory; the same connection then reports the
		// new path and still finds the file.
		file.rename("b.dat");
		assertEquals("/sdcard/vmtest2/b.dat", file.getPath());
		assertTrue(file.exists());
		file.delete();
		dir.delete();
	}

	@Test
	public void schemeRules() throws Exception {
		// A scheme with no handler gives null rather than an exception.
		assertNull(Connector.open("ftp://config.example/"));
		HttpConnection http = (HttpConnection) Connector.open("http://config.example/none/such");
		assertEquals(404, http.getResponseCode());
		// A missing page still gives a connection with status 404, and getFile returns only the
		// path part of the URL.
		assertEquals("/none/such", http.getFile());
		// only paths under /sdcard/ reach the file system
		FileConnection other = (FileConnection) Connector.open("file:///etc/hostname");
		assertNull(other.list());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		// With storage removed there are no roots at all.
		assertFalse(FileSystemRegistry.listRoots().hasMoreElements());
		MessageConnection sms = (MessageConnection) Connector.open("sms://+5550100");
		// An address passed to newMessage overrides the one in the connection URL.
		assertEquals("sms://+5550199", sms.newMessage("text", "sms://+5550199").getAddress());
	}
}
