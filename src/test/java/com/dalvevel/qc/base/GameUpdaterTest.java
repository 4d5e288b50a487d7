/*
 * Checks how GameUpdater reads a server resource list and its own saved config, and what it
 * derives from them. fromServer wraps a varying BaseUrl and Files body in a fixed list, so each
 * test changes only those parts. The derived files map to local paths under a given folder and to
 * URIs under a base URL. Files under a levelled D element are kept out of the required list and
 * saved as optional. A save and reload must keep the values, and a path that climbs out of the
 * folder must be refused.
 */
package com.dalvevel.qc.base;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import javax.xml.xpath.XPathFactory;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.xml.sax.InputSource;

public class GameUpdaterTest {

	@Rule
	public TemporaryFolder m_Folder = new TemporaryFolder();

	private static GameUpdater fromServer(String baseUrl, String files) throws Exception {
		// Version 2.0, support level 3 and the two notes a and b are fixed, which
		// savedConfigLoadsWithItsNewVersion checks again after a reload.
		String xml = "<Root><Common><Version>2.0</Version><BaseUrl>" + baseUrl + "</BaseUrl>"
				+ "<SupportLevel>3</SupportLevel><Updates><Update>a</Update><Update>b</Update></Updates></Common>"
				+ "<Files ResourceRoot=\"1\">" + files + "</Files></Root>";
		return GameUpdater.createFromUpdateSource(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
	}

	@Test
	public void serverListBecomesLocalConfigWithRequiredFilesAtNestedPaths() throws Exception {
		// The fixture is opened relative to the working directory, so the test must run from the
		// project root.
		GameUpdater updater = GameUpdater.createFromUpdateSource(
				new FileInputStream("stubs/update-server/update/check_reslist"));
		assertEquals("1.0.1", updater.getResourceVersion());
		assertEquals(1, updater.getSupportLevel());
		assertArrayEquals(new String[] { "The main scene gets its new script.", "Game settings tuned." },
				updater.getUpdateDescriptions());

		String base = m_Folder.getRoot().getPath();
		// The second argument is the server base; the asserted URI shows the list's relative base
		// path res joined between it and each file path.
		ArrayList<ResourceFile> files = updater.getUpdatedFilesWithoutLevelRestriction(base, "http://127.0.0.1:17935");
		assertEquals(2, files.size());
		ResourceFile first = files.get(0);
		assertEquals(base + "/config/game.json", first.getPath());
		assertEquals("http://127.0.0.1:17935/res/config/game.json", first.getUri());
		assertEquals(34, first.getSize());
		assertEquals("acd91906642cd9b3c21148c2c066de17", first.getMd5());
		assertEquals(base + "/scripts/main.lua", files.get(1).getPath());
	}

	@Test
	public void filesUnderALevelAreOptional() throws Exception {
		// a.png sits in hd at level 2, so only b.png at the root counts as required.
		GameUpdater updater = fromServer("res", "<D name=\"hd\" level=\"2\"><File name=\"a.png\" size=\"1\" md5=\"x\"/></D>"
				+ "<File name=\"b.png\" size=\"2\" md5=\"y\"/>");
		File saved = m_Folder.newFile("config.xml");
		updater.save(saved.getPath());

		ArrayList<ResourceFile> required = updater.getUpdatedFilesWithoutLevelRestriction("/base", "http://s");
		assertEquals(1, required.size());
		assertEquals("b.png", new File(required.get(0).getPath()).getName());
		// The saved config records the optional file by its path relative to the root, hd/a.png,
		// with its level as an attribute.
		assertEquals("2", XPathFactory.newInstance().newXPath().evaluate(
				"/Root/OptionalFiles/File[@Path='hd/a.png']/@Level", new InputSource(saved.getPath())));
	}

	@Test
	public void absoluteBaseUrlIsUsedAsItIs() throws Exception {
		// An http or https BaseUrl replaces the server base passed in, rather than being joined
		// after it.
		GameUpdater updater = fromServer("http://cdn.test/res", "<File name=\"a.png\" size=\"1\" md5=\"x\"/>");
		assertEquals("http://cdn.test/res/a.png",
				updater.getUpdatedFilesWithoutLevelRestriction("/base", "http://s").get(0).getUri());
		updater = fromServer("https://cdn.test/res", "<File name=\"a.png\" size=\"1\" md5=\"x\"/>");
		assertEquals("https://cdn.test/res/a.png",
				updater.getUpdatedFilesWithoutLevelRestriction("/base", "http://s").get(0).getUri());
	}

	@Test
	public void externalDtdOfTheServerListIsNotRead() throws Exception {
		// The DOCTYPE names a file that does not exist in the temporary folder; parsing still has
		// to succeed, so the external DTD must not be fetched.
		String xml = "<!DOCTYPE Root SYSTEM \"" + new File(m_Folder.getRoot(), "update.dtd").toURI() + "\">"
				+ "<Root><Common><Version>2.0</Version><BaseUrl>res</BaseUrl><SupportLevel>3</SupportLevel></Common>"
				+ "<Files ResourceRoot=\"1\"/></Root>";
		GameUpdater updater = GameUpdater.createFromUpdateSource(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
		assertEquals("2.0", updater.getResourceVersion());
	}

	@Test
	public void savedConfigLoadsWithItsNewVersion() throws Exception {
		GameUpdater updater = fromServer("res", "<File name=\"a.png\" size=\"1\" md5=\"x\"/>");
		// Only the version is changed before saving, so the reload must show 2.1 while the level
		// stays 3 and the two notes remain.
		updater.setResourceVersion("2.1");
		File saved = m_Folder.newFile(".site_.bin");
		updater.save(saved.getPath());

		GameUpdater loaded = GameUpdater.createFromLocalConfig(saved.getPath());
		assertEquals("2.1", loaded.getResourceVersion());
		assertEquals(3, loaded.getSupportLevel());
		assertEquals(1, loaded.getUpdatedFilesWithoutLevelRestriction("/base", "http://s").size());
		assertEquals(2, loaded.getUpdateDescriptions().length);
	}

	@Test
	public void pathOutsideTheFolderIsRefused() throws Exception {
		// A directory named .. would put evil.so beside the base folder. The call must throw an
		// IOException whose message names the relative path.
		GameUpdater updater = fromServer("res", "<D name=\"..\"><File name=\"evil.so\" size=\"1\" md5=\"x\"/></D>");
		try {
			updater.getUpdatedFilesWithoutLevelRestriction(m_Folder.getRoot().getPath(), "http://s");
			fail("a path outside the folder was accepted");
		} catch (IOException e) {
			assertEquals("Resource path outside of local directory: ../evil.so", e.getMessage());
		}
	}
}
