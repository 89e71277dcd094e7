package de.dortaria.beans;

import de.dortaria.netcasting.Base64;
import de.dortaria.netcasting.Constants;
import de.dortaria.netcasting.ErrorHandler;
import de.dortaria.netcasting.Utils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.security.Key;
import java.security.SecureRandom;
import java.util.Hashtable;
import java.util.Locale;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Handles the storage of application parameters; the stored password is encrypted
 *
 */
public class TConfiguration {
  
    private static TConfiguration configuration = null;
    
    private Hashtable<String, Integer> intProperties = null;
    private Hashtable<String, String> strProperties = null;
    private Hashtable<String, String> mruEntries = null;
    
    
    private String algorithm = "DESede";
    private Key key = null;
    private Cipher cipher = null;

  /**
   * Creates a configuration with default values
   */
    public TConfiguration() {
        
        this.intProperties = new Hashtable<String, Integer>();
        this.strProperties = new Hashtable<String, String>();
        this.mruEntries    = new Hashtable<String, String>();
        
        // Default values for integer config
        this.intProperties.put("quarters", 4);
        this.intProperties.put("quarter_length", 10);
        this.intProperties.put("overtime_length", 5);
        this.intProperties.put("fouls_per_player", 5);
        this.intProperties.put("min_players", 5);
        this.intProperties.put("max_players", 12);
        this.intProperties.put("min_shirt_number", 4);
        this.intProperties.put("max_shirt_number", 50);
        this.intProperties.put("fast_break", 8);
        
        this.strProperties.put("proxy_server", "");
        this.intProperties.put("proxy_port", 0);
        this.intProperties.put("video_adjustment", 10);
        this.intProperties.put("clock_port", 4000);
        // Address the clock server listens on; empty = every interface
        this.strProperties.put("clock_address", "");
        this.strProperties.put("report_header", "");
        this.strProperties.put("report_footer", "");
        this.strProperties.put("backup_folder", "");
        // Host (host:port) of the FTP server with the update files
        this.strProperties.put("update_server", "ftp.updates.example");
        // TV graphics: the data packet service, its image files, and the server discovery
        this.strProperties.put("tv_service_url", "http://ws.example/WebServices/TVGraphics.asmx");
        this.strProperties.put("tv_files_url", "http://www.basketball-media.example/files/");
        this.strProperties.put("tv_lookup_address", "239.255.255.255");
        this.intProperties.put("tv_lookup_port", 5001);
        
        try {
            String locale = Locale.getDefault().getLanguage().toUpperCase();
            Constants.LANGUAGES.get(locale);
            this.strProperties.put("language", locale);
        } catch (Exception e) {
            // Fall back to english if we cannot determine a good alternative
            this.strProperties.put("language", "EN");
        }
        
        // Initialize the encryption
        try {
            // Initialize the Cipher for Encryption
            this.cipher = javax.crypto.Cipher.getInstance(this.algorithm);
            
            // Generate the key from a fixed seed
            javax.crypto.KeyGenerator keygen = javax.crypto.KeyGenerator.getInstance(this.algorithm);
            SecureRandom random = SecureRandom.getInstance("SHA1PRNG");
            random.setSeed("64mseUeeO3zsaB1a".getBytes());
            keygen.init(random);
            
            this.key = keygen.generateKey();
        } catch (Exception e) {
            (new ErrorHandler(e, "Encryption not available - storing configuration in plain text.")).log();
        
            // It is not a disaster if we cannot encrypt, we will just store things in plain text
            this.cipher = null;
            this.key = null;
        }
        
    }
    
    
    /**
     * Overridden equals method
     *
     * @param      obj Another configration object
     */
    @Override
    public boolean equals(Object obj) {
        
        TConfiguration compare = (TConfiguration)obj;
        boolean result = true;
        
        for (String attribute : this.intProperties.keySet()) {
            result = result && (this.getInt(attribute) == compare.getInt(attribute));
        }
        
        for (String attribute : this.strProperties.keySet()) {
            result = result && (Utils.objectsEquals(this.getStr(attribute), compare.getStr(attribute)));
        }
        
        return result;        
    }

  /**
   * Creates the single instance of this class if it has not been created yet.
   */
    public static TConfiguration getInstance() {
        
        if (TConfiguration.configuration == null) {
            TConfiguration.configuration = new TConfiguration();
        }
        
        return TConfiguration.configuration;
    }
    

    public void save() throws Exception {
        
        // Configuration file path
        String filename = Utils.getUserDir() + "festatssuite.conf";
        
		// Create DOM document
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		dbf.setNamespaceAware(true);				
		Document document = dbf.newDocumentBuilder().newDocument();

		// Root XML node
		Element root = document.createElement("FESTATSSUITE_CONFIG");
		document.appendChild(root);

        // Integer values
        Element integers  = document.createElement("INT_VALUES");
        root.appendChild(integers);
        for(String key : this.intProperties.keySet()) {
            Element node = document.createElement("CONFIG");
            node.setAttribute("name", key);
            node.setAttribute("value", String.valueOf(this.intProperties.get(key)));
            integers.appendChild(node);
        }

        // String settings
        Element strings  = document.createElement("STR_VALUES");
        root.appendChild(strings);
        for(String key : this.strProperties.keySet()) {
            Element node = document.createElement("CONFIG");
            node.setAttribute("name", key);
            node.setAttribute("value", this.strProperties.get(key));
            strings.appendChild(node);
        }

        // Last used values - only the password is encrypted
        Element mru  = document.createElement("MRU_ENTRIES");
        root.appendChild(mru);
        for (String key : this.mruEntries.keySet()) {
            Element node = document.createElement("ENTRY");
            node.setAttribute("name", key);
            node.setAttribute("value", this.mruEntries.get(key));
            mru.appendChild(node);
        }
               
		Transformer transformer = TransformerFactory.newInstance().newTransformer();
		        
		// Save to XML file
        BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(filename), "UTF8"));
        
        try {
			StreamResult result = new StreamResult(writer);
	    	transformer.transform(new DOMSource(document), result);
        }
        finally {
            writer.close();
        }
    }

    
    public void load() throws Exception {
        
        // Configuration file path
        String filename = Utils.getUserDir() + "festatssuite.conf";
        
        // Open and parse configuration XML file
        File file = new File(filename);
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		// Reject DOCTYPE declarations so no external entities are resolved
		dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		Document document = dbf.newDocumentBuilder().parse(file);
		Element root = (Element)document.getFirstChild();

        for (int i = 0 ; i < root.getChildNodes().getLength() ; i++) {
            Node first = (Node)(root.getChildNodes().item(i));
            if (first.getNodeType() == Node.ELEMENT_NODE && ((Element)first).getTagName().equals("INT_VALUES")) {
                for (int j = 0 ; j < first.getChildNodes().getLength() ; j++) {
                    Node second = (Node)(first.getChildNodes().item(j));
                    if (second.getNodeType() == Node.ELEMENT_NODE && ((Element)second).getTagName().equals("CONFIG")) {
                        try {
                            String name = ((Element)second).getAttribute("name");
                            int value = Integer.parseInt(((Element)second).getAttribute("value"));
                            this.intProperties.put(name, value);
                        }
                        catch (Exception e) {}
                    }
                }
            }
            else if (first.getNodeType() == Node.ELEMENT_NODE && ((Element)first).getTagName().equals("STR_VALUES")) {
                for (int j = 0 ; j < first.getChildNodes().getLength() ; j++) {
                    Node second = (Node)(first.getChildNodes().item(j));
                    if (second.getNodeType() == Node.ELEMENT_NODE && ((Element)second).getTagName().equals("CONFIG")) {
                        try {
                            String name = ((Element)second).getAttribute("name");
                            String value = ((Element)second).getAttribute("value");
                            this.strProperties.put(name, value);
                        }
                        catch (Exception e) {}
                    }
                }
            }
            else if (first.getNodeType() == Node.ELEMENT_NODE && ((Element)first).getTagName().equals("MRU_ENTRIES")) {
                for (int j = 0 ; j < first.getChildNodes().getLength() ; j++) {
                    Node second = (Node)(first.getChildNodes().item(j));
                    if (second.getNodeType() == Node.ELEMENT_NODE && ((Element)second).getTagName().equals("ENTRY")) {
                        try {
                            String name = ((Element)second).getAttribute("name");
                            String value = ((Element)second).getAttribute("value");
                            this.mruEntries.put(name, value);
                        }
                        catch (Exception e) {}
                    }
                }
            }
        }
    }


    private String encrypt(String value) {
        
        byte[] bytes = null;
        
        try {
            // Encrypt the string using the secret key
            this.cipher.init(javax.crypto.Cipher.ENCRYPT_MODE, this.key);
            byte[] utf8 = value.getBytes();
            bytes = this.cipher.doFinal(utf8);
        } catch (Exception e) {
            (new ErrorHandler(e, "Warning: encryption failed. Saving as plain text.")).log();

            // We do not consider it a disaster if we have no encrypted password, we can always ask for a new one
            bytes = value.getBytes();
        }
        
        byte[] encoded = de.dortaria.netcasting.Base64.encode(bytes);
        return new String(encoded);
    }
    
    private String decrypt(String value) {
        
        String result;
        
        // Decode string
        byte[] bytes = de.dortaria.netcasting.Base64.decode(value.getBytes());
        
        try {
            // Decrypt the string using the encryption key
            this.cipher.init(javax.crypto.Cipher.DECRYPT_MODE, this.key);        
            bytes =  this.cipher.doFinal(bytes);
        } catch (Exception e) {
            (new ErrorHandler(e, "Warning: decryption failed. Loading as plain text.")).log();
        }
        
        result = new String(bytes);
        
        return result;
    }
    
    
    /**
     * Read a specific integer configuration value
     *
     * @param      name Name of the parameter to read
     */
    public int getInt(String name) {
        
        if (this.intProperties.containsKey(name)) {
            return this.intProperties.get(name).intValue();
        }
        
        return 0;
    }

    
    /**
     * Read a specific String configuration value
     *
     * @param      name Name of the parameter to read
     */
    public String getStr(String name) {
        
        if (this.strProperties.containsKey(name)) {
            return this.strProperties.get(name);
        }
        
        return "";
    }


    /**
     * Read a specific entry from the most-recently-used list
     *
     * @param      name Name of the parameter to read
     */
    public String getMru(String name) {
        
        String result = (String)this.mruEntries.get(name);
        
        if ("password".equals(name) && result != null) {
            result = decrypt(result);
        }
        
        return result;
    }

    
    /**
     * Save a specific integer configuration value
     *
     * @param      name Name of the parameter to set
     * @param      value Value to set
     */
    public void setInt(String name, int value) {
        
        if (this.intProperties.containsKey(name)) {
            this.intProperties.put(name, value);
        }
    }

    
    /**
     * Save a specific String configuration value
     * @param      name Name of the parameter to set
     * @param      value Value to set
     */
    public void setStr(String name, String value) {
    
        if (this.strProperties.containsKey(name)) {
            this.strProperties.put(name, value);
        }
    }


    /**
     * Save a specific entry in the most-recently-used list
     *
     * @param      name Name of the parameter to set
     * @param      value New value of that parameter
     */
    public void setMru(String name, String value) {
        
        if ("password".equals(name)) {
            value = encrypt(value);
        }        
        
        this.mruEntries.put(name, value);
    }
}
