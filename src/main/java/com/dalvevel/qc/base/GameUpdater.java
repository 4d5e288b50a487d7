/*
 * Manages the XML manifest of downloadable game resources. createFromUpdateSource parses a server
 * manifest, where File elements are nested under a ResourceRoot element, and flattens it into a
 * local config: Root/Common holds Version, BaseUrl, SupportLevel and Updates, and RequiredFiles
 * and OptionalFiles hold File elements with Path, Size, Md5 and, when set, Level.
 * createFromLocalConfig loads a config saved earlier without changing it. The getters read the
 * config through XPath, save writes it back, and getUpdatedFilesWithoutLevelRestriction turns the
 * required files into ResourceFile download entries.
 */
package com.dalvevel.qc.base;

import com.dalvevel.qc.base.util.QcUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Stack;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class GameUpdater {
	
	/**
	 * One compiled-on-demand XPath object is shared by all queries on this instance.
	 */
	private XPath m_XPath;
	/**
	 * Either built by parseFromUpdateSource or loaded from disk; every query reads it.
	 */
	private Document m_ConfigDoc;	
	
	private GameUpdater() {
		XPathFactory factory = XPathFactory.newInstance();
		m_XPath = factory.newXPath();		
	}
	
	public static GameUpdater createFromUpdateSource(InputStream is) throws
	ParserConfigurationException, SAXException, IOException,
	XPathExpressionException, NoSuchAlgorithmException {		
		DocumentBuilderFactory domFactory = DocumentBuilderFactory.newInstance();
		domFactory.setNamespaceAware(true);
		domFactory.setExpandEntityReferences(false);
		
		DocumentBuilder builder = domFactory.newDocumentBuilder();		
		// External DTDs and entities of the update document are read as empty.
		builder.setEntityResolver(new EntityResolver() {
			@Override
			public InputSource resolveEntity(String publicId, String systemId) {
				return new InputSource(new StringReader(""));
			}
		});
		// The stream is not closed here; the caller still owns it.
		Document doc = builder.parse(is);		
		
		GameUpdater updater = new GameUpdater();
		// A new empty document from the same builder, which parseFromUpdateSource fills.
		updater.m_ConfigDoc = builder.newDocument();
		updater.parseFromUpdateSource(doc);
		
		return updater;
	}
	
	public static GameUpdater createFromLocalConfig(
			String path) throws
	ParserConfigurationException, FileNotFoundException, SAXException,
	IOException, NoSuchAlgorithmException		
	{
		DocumentBuilderFactory domFactory = DocumentBuilderFactory.newInstance();
		domFactory.setNamespaceAware(true);
		domFactory.setExpandEntityReferences(false);
		
		DocumentBuilder builder = domFactory.newDocumentBuilder();		
		FileInputStream in = new FileInputStream(new File(path));
		Document doc;
		try {
			doc = builder.parse(in);
		}
		finally {
			// Closed in finally, so the file is released even when parsing fails.
			in.close();
		}
		
		GameUpdater updater = new GameUpdater();
		// Loaded as is, so the file must already have the flattened layout that
		// parseFromUpdateSource writes.
		updater.m_ConfigDoc = doc;
		
		return updater;
	}
	
	
	public String getResourceVersion() throws XPathExpressionException {
		XPathExpression expr = m_XPath.compile("/Root/Common/Version/text()");
		// Evaluating text() as STRING gives an empty string when the element is missing.
		Object result = expr.evaluate(m_ConfigDoc, XPathConstants.STRING);

		return (String)result;
	}	
	
	public void setResourceVersion(String version) throws Exception {
		XPathExpression expr = m_XPath.compile("/Root/Common/Version");
		// If /Root/Common/Version is absent the result is null, and setTextContent throws
		// NullPointerException.
		Object result = expr.evaluate(m_ConfigDoc, XPathConstants.NODE);
		Element versionElement = (Element)result;
		
		versionElement.setTextContent(version);
	}
	
	public int getSupportLevel() throws XPathExpressionException {
		XPathExpression expr = m_XPath.compile("/Root/Common/SupportLevel/text()");
		Object result = expr.evaluate(m_ConfigDoc, XPathConstants.STRING);
		
		// A missing, empty or non-numeric value throws NumberFormatException.
		return Integer.parseInt((String)result);
	}
	
	public String getResourceBaseUrl() throws XPathExpressionException {
		XPathExpression expr = m_XPath.compile("/Root/Common/BaseUrl/text()");
		Object result = expr.evaluate(m_ConfigDoc, XPathConstants.STRING);
		
		return (String)result;
	}	
	
	public String[] getUpdateDescriptions() throws XPathExpressionException {
		// "//Update" matches at any depth, in document order; each entry is the element's full
		// text content.
		XPathExpression expr = m_XPath.compile("//Update");
		Object result = expr.evaluate(m_ConfigDoc, XPathConstants.NODESET);
		NodeList nl = (NodeList) result;
		
		String[] updates = new String[nl.getLength()];
		for(int i = 0; i < nl.getLength(); ++i) {			
			Element e = (Element)nl.item(i);
			updates[i] = e.getTextContent();	
		}
		
		return updates;
	}
	
	public void save(String path) throws TransformerException {
		TransformerFactory tff = TransformerFactory.newInstance();
		Transformer tf = tff.newTransformer();
		Source sc = new DOMSource(m_ConfigDoc);
		StreamResult rs = new StreamResult(new File(path));
		tf.setOutputProperty(OutputKeys.INDENT, "yes");
		tf.transform(sc, rs);
	}		
	
	/**
	 * Reads only /Root/RequiredFiles/File; OptionalFiles are not included. Any malformed entry
	 * throws, and no partial list is returned.
	 */
	public ArrayList<ResourceFile> getUpdatedFilesWithoutLevelRestriction(
			String baseLocalDirWithoutSlash,
			String baseResourcesUrl) throws Exception {
		
		ArrayList<ResourceFile> list = new ArrayList<ResourceFile>();		
		
		String baseUrl = this.getResourceBaseUrl();
		
		XPathExpression expr = m_XPath.compile("/Root/RequiredFiles/File");
		Object result = expr.evaluate(m_ConfigDoc, XPathConstants.NODESET);
		NodeList requiredFiles = (NodeList)result;
		
		for(int i = 0; i < requiredFiles.getLength(); ++i) {
			Element fn = (Element)requiredFiles.item(i);
			
			ResourceFile rf = new ResourceFile();
						
			// An absolute http(s) BaseUrl is used directly. Any other value is treated as
			// relative: with baseResourcesUrl B, BaseUrl "res/v2" and Path "img/a.png" the URI
			// becomes "B/res/v2/img/a.png".
			if(baseUrl.startsWith("http://") || baseUrl.startsWith("https://")) {
				rf.setUri(String.format("%s/%s", baseUrl, fn.getAttribute("Path")));
			}
			else {
				rf.setUri(String.format("%s/%s/%s",
						baseResourcesUrl, baseUrl, fn.getAttribute("Path")));
			}			
			
			// A missing or non-numeric Size throws NumberFormatException.
			rf.setSize(Integer.parseInt(fn.getAttribute("Size")));
			String relativePath = fn.getAttribute("Path");
			// A Path such as "../x" that resolves outside the local directory aborts the whole
			// list with an IOException.
			if(!isInsideDirectory(baseLocalDirWithoutSlash, relativePath)) {
				throw new IOException("Resource path outside of local directory: " + relativePath);
			}
			rf.setPath(String.format("%s%c%s",
					baseLocalDirWithoutSlash, File.separatorChar, relativePath));
			rf.setMd5(fn.getAttribute("Md5"));				
			
			list.add(rf);
		}
		
		return list;
	}	
	
	private static boolean isInsideDirectory(String baseDir, String relativePath) throws IOException {
		// Canonical paths resolve ".." and symbolic links before comparing.
		File base = new File(baseDir).getCanonicalFile();
		File target = new File(base, relativePath).getCanonicalFile();
		// The trailing separator keeps a sibling such as "/data/res2" from matching base
		// "/data/res"; a target equal to the base itself also fails.
		String prefix = base.getPath().endsWith(File.separator)
				? base.getPath() : base.getPath() + File.separator;
		return target.getPath().startsWith(prefix);
	}
	
	private void parseFromUpdateSource(Document remoteDoc) throws XPathExpressionException { 
		// Builds the local layout from scratch; the config document is expected to be empty at
		// this point.
		Element root = m_ConfigDoc.createElement("Root");
		m_ConfigDoc.appendChild(root);
		
		Element common = m_ConfigDoc.createElement("Common");		
		root.appendChild(common);
		
		// Version, BaseUrl and SupportLevel must all exist in the remote document; a missing one
		// yields null and a NullPointerException.
		XPathExpression expr = m_XPath.compile("/Root/Common/Version");
		Object result = expr.evaluate(remoteDoc, XPathConstants.NODE);
		Element remoteVersion = (Element)result;
		Element version = m_ConfigDoc.createElement("Version");
		common.appendChild(version);
		version.setTextContent(remoteVersion.getTextContent());
		
		expr = m_XPath.compile("/Root/Common/BaseUrl");
		result = expr.evaluate(remoteDoc, XPathConstants.NODE);
		Element remoteBaseUrl = (Element)result;
		Element baseUrl = m_ConfigDoc.createElement("BaseUrl");
		common.appendChild(baseUrl);
		baseUrl.setTextContent(remoteBaseUrl.getTextContent());
		
		expr = m_XPath.compile("/Root/Common/SupportLevel");
		result = expr.evaluate(remoteDoc, XPathConstants.NODE);
		Element remoteSupportLevel = (Element)result;
		Element supportLevel = m_ConfigDoc.createElement("SupportLevel");
		common.appendChild(supportLevel);
		supportLevel.setTextContent(remoteSupportLevel.getTextContent());
		
		Element updates = m_ConfigDoc.createElement("Updates");
		common.appendChild(updates);
		
		// The Updates element sits under Common here; getUpdateDescriptions finds the entries
		// anyway because it searches with "//Update".
		expr = m_XPath.compile("//Update");
		result = expr.evaluate(remoteDoc, XPathConstants.NODESET);
		NodeList nl = (NodeList)result;
		
		for(int i = 0; i < nl.getLength(); ++i) {
			Element remoteUpdate = (Element)nl.item(i);
			
			Element updateNode = m_ConfigDoc.createElement("Update");
			updateNode.setTextContent(remoteUpdate.getTextContent());
			updates.appendChild(updateNode);	
		}
		
		Element reqeuiredFiles = m_ConfigDoc.createElement("RequiredFiles");
		root.appendChild(reqeuiredFiles);
		Element optionalFiles = m_ConfigDoc.createElement("OptionalFiles");
		root.appendChild(optionalFiles);
		
		// Every File element at any depth of the remote document becomes one flattened entry.
		expr = m_XPath.compile("//File");
		result = expr.evaluate(remoteDoc, XPathConstants.NODESET);
		nl = (NodeList)result;
		
		Stack<String> paths = new Stack<String>();
		// One ResourceFile is reused across entries. This works because its values are copied into
		// attributes before the next pass, and the level is reset each time.
		ResourceFile rf = new ResourceFile();
		for(int i = 0; i < nl.getLength(); ++i) {
			paths.clear();
			
			Element node = (Element)nl.item(i);
			rf.setSize(Integer.parseInt(node.getAttribute("size")));
			rf.setMd5(node.getAttribute("md5"));
			
			rf.setLevel(0);
			
			// Walk up to the resource root, collecting path segments and any level
			for(;;) {
				// Segments are pushed from leaf to root. Because the walk goes upward, a level on
				// an outer element overwrites one set closer to the file. The ResourceRoot
				// element's own name is not included, and a File with no ResourceRoot ancestor
				// eventually reaches the Document node, where the cast throws ClassCastException.
				paths.push(node.getAttribute("name"));
				
				if(node.hasAttribute("level")) {
					rf.setLevel(Integer.parseInt(node.getAttribute("level")));
				}				
				
				node = (Element)node.getParentNode();				
				if(node.hasAttribute("ResourceRoot")) {
					break;
				}				
			}
			
			// Popping reverses the order: a File "a.png" inside element "img" pushes a.png then
			// img, and pops to "img" + separator + "a.png".
			String[] orderedPaths = new String[paths.size()];
			
			int j = 0;
			while(!paths.empty()) {
				orderedPaths[j++] = paths.pop();
			}			
			rf.setPath(QcUtil.joinString(orderedPaths, File.separator));			
			
			Element fileNode = m_ConfigDoc.createElement("File");
			fileNode.setAttribute("Path", rf.getPath());
			fileNode.setAttribute("Size", Integer.toString(rf.getSize()));
			fileNode.setAttribute("Md5", rf.getMd5());
			
			// Only a level above 0 makes a file optional and records its Level; level 0 or no
			// level means required.
			if(rf.getLevel() > 0) {				
				fileNode.setAttribute("Level", Integer.toString(rf.getLevel()));
				optionalFiles.appendChild(fileNode);				
			}
			else {
				reqeuiredFiles.appendChild(fileNode);	
			}								
		}		
		
	}

}
