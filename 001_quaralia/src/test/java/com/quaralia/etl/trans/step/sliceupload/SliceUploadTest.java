/*
 * Drives the SLICE_UPLOAD job entry against a local upload node stub. Each test writes the entry's
 * settings to an XML file, runs it through Runner, and compares the bytes under the node's folder
 * with the files in the client and back paths. A successful run must move each source into the
 * back path. A failed transfer must leave the sources in place and the back path empty.
 */
package com.quaralia.etl.trans.step.sliceupload;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.quaralia.di.util.FileUtil;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Random;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.pentaho.di.core.xml.XMLHandler;
import org.pentaho.di.repository.Repository;
import org.pentaho.di.repository.StringObjectId;
import org.pentaho.di.run.Runner;

import stubs.UploadNode;

public class SliceUploadTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private UploadNode node;

    private File in;

    private File back;

    /**
     * 5,000,000 bytes, large enough to be cut into several slices, filled from seed 7 so every run
     * sends the same content.
     */
    private byte[] big = new byte[5000000];

    @Before
    public void setUp() throws Exception {
        node = new UploadNode(0, tmp.newFolder("node"));
        in = tmp.newFolder("in");
        back = tmp.newFolder("back");
        new Random(7).nextBytes(big);
        // The nested file checks that relative folders are kept on the node and in the back path.
        new File(in, "subfolder").mkdirs();
        Files.write(new File(in, "subfolder/big.bin").toPath(), big);
        Files.write(new File(in, "small.txt").toPath(), "hello".getBytes("UTF-8"));
    }

    @After
    public void tearDown() {
        node.stop();
    }

    private String entry(String url) throws Exception {
        return entry(url, in.getPath());
    }

    private String entry(String url, String clientPath) throws Exception {
        File xml = tmp.newFile();
        // foldername names the folder under the node's root that receives the tree, as the tests
        // read node/foldername.
        Files.write(xml.toPath(), ("<entry><name>up</name><type>SLICE_UPLOAD</type><clientPath>" + clientPath + "</clientPath><backPath>" + back
                + "</backPath><url>" + url + "</url><foldername>foldername</foldername></entry>").getBytes("UTF-8"));
        return xml.getPath();
    }

    private String nodeUrl() {
        return "http://127.0.0.1:" + node.getPort() + "/DataexNode/rest/upload/";
    }

    @Test
    public void filesArriveWholeAndSourcesMoveIntoBackPath() throws Exception {
        Runner.EntryRun run = Runner.runEntry(entry(nodeUrl()));
        assertTrue(run.ok());
        // Files land under node/foldername with the same relative path they had under the client
        // path.
        File nodeRoot = tmp.getRoot().toPath().resolve("node/foldername").toFile();
        assertArrayEquals(big, Files.readAllBytes(new File(nodeRoot, "subfolder/big.bin").toPath()));
        assertEquals("hello", new String(Files.readAllBytes(new File(nodeRoot, "small.txt").toPath()), "UTF-8"));
        assertArrayEquals(big, Files.readAllBytes(new File(back, "subfolder/big.bin").toPath()));
        assertTrue(new File(back, "small.txt").exists());
        // The sources are moved, not copied, so they must be gone from the client path.
        assertFalse(new File(in, "subfolder/big.bin").exists());
        assertFalse(new File(in, "small.txt").exists());
    }

    @Test
    public void filesStayWhenTheNodeDoesNotAnswer() throws Exception {
        int closedPort;
        // Binding port 0 and then closing the socket yields a port with no listener, so every
        // request to the entry's URL is refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        Runner.runEntry(entry("http://127.0.0.1:" + closedPort + "/DataexNode/rest/upload/"));
        assertTrue(new File(in, "subfolder/big.bin").exists());
        assertTrue(new File(in, "small.txt").exists());
        assertEquals(0, back.list().length);
    }

    @Test
    public void aClientPathEndingInASeparatorAndAMissingBackPathKeepTheFolders() throws Exception {
        // With back deleted beforehand, the entry has to create the back path itself.
        back.delete();
        // The trailing separator must not change the relative paths used on the node or in the
        // back path.
        assertTrue(Runner.runEntry(entry(nodeUrl(), in.getPath() + File.separator)).ok());
        File nodeRoot = tmp.getRoot().toPath().resolve("node/foldername").toFile();
        assertArrayEquals(big, Files.readAllBytes(new File(nodeRoot, "subfolder/big.bin").toPath()));
        assertArrayEquals(big, Files.readAllBytes(new File(back, "subfolder/big.bin").toPath()));
        assertTrue(new File(back, "small.txt").exists());
    }

    @Test
    public void filesStayWhenASliceThreadThrows() throws Exception {
        HttpServer broken = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Answers every request. Only paths ending in saveBlocks get text that starts with { but
        // is not JSON, so UploadThread passes its startsWith check and then fails in jsonToMap.
        broken.createContext("/", exchange -> {
            byte[] buffer = new byte[65536];
            // The request body is drained before the reply so the client's write of the slice
            // completes.
            while (exchange.getRequestBody().read(buffer) > 0) {
                // the slice is not kept
            }
            // Every other request gets status 1 and an empty result, so only the slice upload
            // fails.
            byte[] answer = (exchange.getRequestURI().getPath().endsWith("saveBlocks") ? "{not json" : "{\"status\":\"1\",\"result\":\"\"}").getBytes("UTF-8");
            exchange.sendResponseHeaders(200, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        broken.start();
        try {
            Runner.runEntry(entry("http://127.0.0.1:" + broken.getAddress().getPort() + "/"));
        }
        finally {
            broken.stop(0);
        }
        assertTrue(new File(in, "small.txt").exists());
        assertEquals(0, back.list().length);
    }

    @Test
    public void onlyTheSlicesTheNodeLacksAreSent() throws Exception {
        // Removing small.txt leaves big.bin as the only file, so every slice the node receives
        // belongs to it.
        new File(in, "small.txt").delete();
        // Writing slice 0 into the node's folder for this file's MD5 makes that slice look already
        // uploaded.
        File slices = node.slices(com.quaralia.di.util.MD5Util.getMD5(new File(in, "subfolder/big.bin")));
        slices.mkdirs();
        Files.write(new File(slices, "0").toPath(), Arrays.copyOfRange(big, 0, FileUtil.sliceSize));
        Runner.runEntry(entry(nodeUrl()));
        // Sorted so the check does not depend on the order in which the slices arrive.
        Collections.sort(node.received);
        // Only indices 1 and 2 must be sent, so the 5,000,000 bytes make three slices, and slice 0
        // comes from the node's stored copy.
        assertEquals(Arrays.asList(1, 2), node.received);
        assertArrayEquals(big, Files.readAllBytes(tmp.getRoot().toPath().resolve("node/foldername/subfolder/big.bin")));
    }

    @Test
    public void changePathPutsTodayInPlaceOfThePattern() {
        String today = new SimpleDateFormat("yyyyMMdd").format(new Date());
        // Only the braced pattern is replaced, by today's text in yyyyMMdd form; a path without
        // braces comes back unchanged.
        assertEquals("/data/back/" + today + "/x", FileUtil.changePath("/data/back/{yyyyMMdd}/x"));
        assertEquals("/data/back", FileUtil.changePath("/data/back"));
    }

    @Test
    public void settingsSurviveXmlAndRepository() throws Exception {
        SliceUpload entry = (SliceUpload) Runner.load(entry(nodeUrl()));
        SliceUpload copy = new SliceUpload();
        // getXML yields the inner tags only, so it is wrapped in <entry> before being loaded back.
        copy.loadXML(XMLHandler.loadXMLString("<entry>" + entry.getXML() + "</entry>").getDocumentElement(), null, null, null, null);
        assertEquals(entry.getXML(), copy.getXML());

        Repository rep = new Repository();
        entry.saveRep(rep, new StringObjectId("job"));
        SliceUpload read = new SliceUpload();
        read.loadRep(rep, null, entry.getObjectId(), null, null);
        assertEquals(entry.getClientPath(), read.getClientPath());
        assertEquals(entry.getBackPath(), read.getBackPath());
        assertEquals(entry.getUrl(), read.getUrl());
        assertEquals("foldername", read.getFoldername());
    }
}
