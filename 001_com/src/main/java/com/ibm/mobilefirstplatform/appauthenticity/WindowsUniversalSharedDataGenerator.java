package com.ibm.mobilefirstplatform.appauthenticity;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.commons.configuration.ConfigurationException;
import org.apache.commons.configuration.XMLConfiguration;
import org.w3c.dom.NodeList;

/**
 * Class that extends and implements the base class methods for the Windows Universal Platform.
 */
public class WindowsUniversalSharedDataGenerator extends BaseSharedDataGenerator {

	private static final String WMAPP_MANIFEST = "WMAppManifest.xml";
	private static final String APP = "App";
	private static final String PRODUCTID = "ProductID";
	private static final String PRODUCTID_KEY = "app.wp8.productId";
	private static final String APPID_KEY = "app.wp8.appId";
	private static final String WLAPPID_KEY = "wlAppId";
	private static final String WLCLIENT_PROPERTIES = "wlclient.properties";
	private static final String DLL_EXT = ".dll";
	private String productID = null;

	
	public WindowsUniversalSharedDataGenerator() {
		super();
	}

	/**
	 * Constructor to initialize product ID.
	 * 
	 * @param appProductID
	 *            Product ID value.
	 */
	public WindowsUniversalSharedDataGenerator(String appProductID) {
		super();
		this.productID = appProductID;
	}

	/**
	 * For advanced mode generation, Windows Universal generates the shared data from the application manifest.
	 * <p>
	 * 1. Read the AppxManifest.xml zipfile entry from the APPX file.
	 *
	 * 2. Calculate the shared data values from its content in advanced mode ("A").
	 */
	@Override
	public HashMap<String, String> getAdvancedModeSharedData(ZipFile executable, int numberOfSharedDataValues) throws Exception {
		
		// Unlike the WP8 generator, the data comes from the AppxManifest.xml entry, so
		// wlclient.properties and the application DLL are not read here.
		HashMap<String, String> advancedSharedData = new HashMap<String, String>();
		
		// Get the application manifest content.
		InputStream input = getInputStream(executable, "AppxManifest.xml");
		// Invoke the function and add the data values read
		advancedSharedData.putAll(createAndCalculateRandomOperation(input, "A",
				numberOfSharedDataValues));
		
		// The returned map holds only the values produced for the "A" mode.
		return advancedSharedData;
	}
	
	/**
	 * Method to read application ID form the current XAP file.
	 * 
	 * @param xapFile
	 *            ZipFile representation of the XAP file.
	 * @return String representing the application ID from wlclient.properties
	 */
	private String getAppID(ZipFile xapFile) {
		// Returns null when wlclient.properties cannot be loaded or has no wlAppId key.
		InputStream inputStream = getInputStream(xapFile, WLCLIENT_PROPERTIES);

		Properties wlClient = new Properties();
		try {
			wlClient.load(inputStream);
			return wlClient.getProperty(WLAPPID_KEY);
		} catch (IOException ex) {
			ex.printStackTrace();
		}
		return null;
	}
	
	/**
	 * This method reads the product ID from the WMAppManifest.xml of the XAP file.
	 * 
	 * @param xapFile
	 *            ZipFile representation of the XAP file.
	 * @return the product ID without surrounding braces, or null if it cannot be read.
	 */
	private String getProductIDFromManifest(ZipFile xapFile) {
		// Any exception is turned into null, including a missing App element or ProductID
		// attribute.
		try {
			ZipEntry wmAppManifestFile = xapFile.getEntry(WMAPP_MANIFEST);
			InputStream inputStream = null;
			if (wmAppManifestFile != null) {
				try {

					inputStream = xapFile.getInputStream(wmAppManifestFile);
					XMLConfiguration manifestContent = new XMLConfiguration();
					manifestContent.load(inputStream);

					// get ProductID
					NodeList childNodes = manifestContent.getDocument().getDocumentElement().getElementsByTagName(APP);
					// Only the first App element in the document is used.
					String productID = childNodes.item(0).getAttributes().getNamedItem(PRODUCTID).getNodeValue();
					// Braces are stripped only when the value starts with one: "{AB12}" gives
					// "AB12", "{AB12" gives "AB12", and "AB12}" is kept unchanged.
					if (productID.startsWith("{")) {
						productID = productID.substring(1);
						if (productID.endsWith("}")) {
							productID = productID.substring(0, productID.length() - 1);
						}
					}

					return productID;
				} catch (IOException ioex) {
					ioex.printStackTrace();
				} catch (ConfigurationException cex) {
					cex.printStackTrace();
				} finally {
					inputStream.close();

				}

			}
			return null;
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		}
	}
}
