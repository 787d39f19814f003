package com.valtevik.dynamic.resources.converter;

import com.valtevik.batch.converter.core.ConversionInputsProvider;
import com.valtevik.batch.converter.core.converters.ConversionResult;
import com.valtevik.batch.converter.core.converters.Converter;
import com.valtevik.batch.converter.core.converters.ConverterCreator;
import com.valtevik.batch.converter.core.converters.FileImageManager;
import com.valtevik.batch.converter.core.doctype.DoctypeGetter;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.sax.SAXResult;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import net.sf.saxon.Configuration;
import net.sf.saxon.TransformerFactoryImpl;

import org.apache.xml.resolver.tools.CatalogResolver;
import org.dita.dost.util.CatalogUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xml.sax.ContentHandler;
import org.xml.sax.DTDHandler;
import org.xml.sax.EntityResolver;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;
import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;

import ro.sync.basic.io.FileSystemUtil;
import ro.sync.basic.util.URLUtil;

/**
 * A reader which converter various formats documents into DITA. It is a facade
 * for the Dynamic Document Converter
 */
public abstract class ConverterReader implements XMLReader {
  /**
   * Do logging.
   */
  private static final Logger logger = LoggerFactory.getLogger(ConverterReader.class.getName());
  /**
   * The product lead for which we extract the license.
   */
  private static final String PRODUCT_NAME = "Oxygen Dynamic Resources Converter plugin";
  /**
   * The error handler.
   */
  private ErrorHandler errorHandler;
  /**
   * The content handler.
   */
  private ContentHandler handler;
  /**
   * The entity resolver.
   */
  private EntityResolver resolver;
  /**
   * Cache for converted content. The key is the canonical URL of the input
   * file and the value is the DITA converted content.
   */
  private static final HashMap<String, String> CACHE_FOR_CONVERTED_CONTENT = new HashMap<String, String>();
  /**
   * Impose the media files output root directory.
   */
  private static final String IMPOSED_MAIN_MEDIA_FOLDER_NAME = "oxy-converter-media";
  /**
   * The directory name for a DITA topic media.
   */
  private static final String FILE_MEDIA_FOLDER_NAME_SUFFIX = "-media-resources";
  /**
   * Set of folders to remove at application exit.
   */
  private static final HashSet<File> MEDIA_FOLDERS = new HashSet<File>();
  /**
   * Plugin directory's path.
   */
  private String pluginDirPath;

  /**
   * Flag used to not add remove media items shut down hook more than once
   */
  private static boolean isShutdownHookAdded = false;

  /**
   * Add shut down hook
   */
  private static synchronized void addShutDownHook() {
    // The hook is registered at most once per JVM, however many readers are created; the flag is
    // only read and set inside this synchronized static method.
    if (!isShutdownHookAdded) {
      Runtime.getRuntime().addShutdownHook(new Thread("Remove media items") {
        @Override
        public void run() {
          // The set is read only when the hook runs, so folders added by later parse calls are
          // also deleted.
          for(File mediaDir : MEDIA_FOLDERS) {
            FileSystemUtil.deleteRecursivelly(mediaDir);
          }
        }
      });

      isShutdownHookAdded = true;
    }
  }

  public ConverterReader() {
    addShutDownHook();

    String pluginPath = "plugin:com.valtevik.dynamic.resources.converter:plugin.xml";
    CatalogResolver uriResolver = CatalogUtils.getCatalogResolver();
    try {
      // The parent of the resolved plugin.xml is taken as the plugin directory.
      String pluginFileURI = uriResolver.getCatalog().resolveURI(pluginPath);
      pluginDirPath = new File(new URI(pluginFileURI)).getParent();
    } catch (IOException | URISyntaxException e) {
      // On failure pluginDirPath stays null, and parse still passes it to the license check.
      logger.error("The plugin directory cannot be determined, ", e);
    }
  }

  @Override
  public boolean getFeature(String name)
      throws SAXNotRecognizedException, SAXNotSupportedException {
    // Features and properties are not supported: getters report false or null, and setters ignore
    // the value without throwing.
    return false;
  }

  @Override
  public void setFeature(String name, boolean value)
      throws SAXNotRecognizedException, SAXNotSupportedException {
  }

  @Override
  public Object getProperty(String name)
      throws SAXNotRecognizedException, SAXNotSupportedException {
    return null;
  }

  @Override
  public void setProperty(String name, Object value)
      throws SAXNotRecognizedException, SAXNotSupportedException {
  }

  @Override
  public void setEntityResolver(EntityResolver resolver) {
    this.resolver = resolver;
  }

  @Override
  public EntityResolver getEntityResolver() {
    return resolver;
  }

  @Override
  public void setDTDHandler(DTDHandler handler) {
  }

  @Override
  public DTDHandler getDTDHandler() {
    return null;
  }

  @Override
  public void setContentHandler(ContentHandler handler) {
    this.handler = handler;
  }

  @Override
  public ContentHandler getContentHandler() {
    return handler;
  }

  @Override
  public void setErrorHandler(ErrorHandler handler) {
    this.errorHandler = handler;
  }

  @Override
  public ErrorHandler getErrorHandler() {
    return errorHandler;
  }

  @Override
  public void parse(InputSource input) throws IOException, SAXException {
    // The license is checked before the cache lookup, so every parse needs it, even for cached
    // content.
    LicenseCheckUtil.checkLicense(pluginDirPath, PRODUCT_NAME, errorHandler);
    // The system id must be a URL; a malformed one throws MalformedURLException, which is rethrown
    // unchanged.
    URL url = new URL(input.getSystemId());
    try {
      // Keyed by canonical URL, so different spellings of one file share an entry. Entries are
      // never removed, so later edits to a converted file are not seen.
      String contentKey = URLUtil.getCanonicalURL(url).toExternalForm();
      String convertedContent = CACHE_FOR_CONVERTED_CONTENT.get(contentKey);
      if (convertedContent == null) {
        // For an input named guide.docx, the media folder becomes
        // oxy-converter-media/guide-media-resources.
        String imposedMediaFolder = IMPOSED_MAIN_MEDIA_FOLDER_NAME;
        String inputFileName = URLUtil.uncorrect(URLUtil.extractFileName(url));
        if (inputFileName != null) {
          imposedMediaFolder += '/'
              + URLUtil.removeExtension(inputFileName) + FILE_MEDIA_FOLDER_NAME_SUFFIX;
        }
        // Imposed before convertContent runs, so this conversion uses this file's media folder.
        FileImageManager.imposeMediaDirectoryInOutput(imposedMediaFolder);
        convertedContent = convertContent(input);
        // An empty result from an unsupported format is cached too, if the error handler did not
        // throw, so later parses skip the error report.
        CACHE_FOR_CONVERTED_CONTENT.put(contentKey, convertedContent);
        // Only the shared main media folder next to a local input is recorded; deleting it at exit
        // also removes every per-file subfolder.
        File inputFile = URLUtil.getCanonicalFileFromFileUrl(url);
        if (inputFile != null) {
          MEDIA_FOLDERS.add(
              new File(
                  inputFile.getParentFile(),
                  IMPOSED_MAIN_MEDIA_FOLDER_NAME
              )
          );
        }
      }
      // Convert the output into SAX events also and pass them to the
      // given content handler.
      Configuration config = new Configuration();

      // The catalog resolves both URIs and entities while the cached content is re-parsed.
      CatalogResolver catalogResolver = CatalogUtils.getCatalogResolver();
      config.setURIResolver(catalogResolver);
      config.getParseOptions().setEntityResolver(catalogResolver);

      Transformer transformer
      = new TransformerFactoryImpl(config).newTransformer();
      
      // The original URL is the system id, so relative references resolve against the input file's
      // location.
      transformer.transform(
          new StreamSource(new StringReader(convertedContent), url.toExternalForm()),
          new SAXResult(this.handler)
          );

    } catch(IOException e) {
      // IOExceptions pass through unchanged; any other exception, including SAXException, is
      // wrapped in an IOException.
      throw e;
    } catch (Exception e) {
      throw new IOException(e);
    }
  }

  /**
   * Runs the proper converter turning the input document into DITA XML.
   * 
   * @param input The XML input which specifies the input file.
   * 
   * @return The converted content.
   * 
   * @throws TransformerException If the converted content is invalid DITA.
   * @throws SAXException Parse error.
   * @throws IOException Parse error.
   */
  public String convertContent(InputSource input)
      throws TransformerException, SAXException, IOException {
    // Stays empty when no converter matches the extension or no local file is derived from the
    // URL.
    String convertedContent = "";
    URL url = new URL(input.getSystemId());
    String converterType = determineConverterType(URLUtil.getExtension(url.toExternalForm()));
    if (converterType != null) {
      File fileToConvert = URLUtil.getCanonicalFileFromFileUrl(url);
      // When this is null, nothing is reported and an empty string is returned.
      if (fileToConvert != null) {
        Converter converter = ConverterCreator.create(converterType);
        converter = customizeConverter(converter);
        
        // The character stream is null when the source holds only a system id, as parse(String)
        // builds it.
        ConversionResult conversionResult = converter.convert(
            fileToConvert,
            input.getCharacterStream(),
            this::createTransformer,
            new ConversionInputsProvider() {
              @Override
              public File getOutputFolder() {
                // Output goes to the input's own directory, the same place parse records the media
                // folder for deletion.
                return fileToConvert.getParentFile();
              }

              @Override
              public List<File> getInputFiles() {
                return Arrays.asList(fileToConvert);
              }

              @Override
              public Boolean getAdditionalOptionValue(String additionalOptionId) {
                return null;
              }

              @Override
              public Integer getMaxHeadingLevelForCreatingTopics() {
                return null;
              }
            }
        );
        
        // With no stylesheet this is an identity transform; it only reserializes the converted
        // content so the DOCTYPE can be added.
        Transformer transformer = createTransformer(null);

        String systemDocType = DoctypeGetter.getSystemDoctype(conversionResult, converterType);
        // Empty doctype values are skipped so that no empty DOCTYPE declaration is written.
        if (!systemDocType.isEmpty()) {
          transformer.setOutputProperty(OutputKeys.DOCTYPE_SYSTEM, systemDocType);
        }

        String publicDocType = DoctypeGetter.getPublicDoctype(conversionResult, converterType);
        if (!publicDocType.isEmpty()) {
          transformer.setOutputProperty(OutputKeys.DOCTYPE_PUBLIC, publicDocType);
        }

        StringWriter sw = new StringWriter();
        StreamResult result = new StreamResult(sw);
        transformer.transform(new StreamSource(new StringReader(conversionResult.getConvertedContent())),
                result
            );

        convertedContent = sw.toString();
      }
    } else {
      // Reported with empty ids and line and column 0; if the handler does not throw, an empty
      // string is returned.
      errorHandler.error(new SAXParseException(
          "The '" + input.getSystemId() + "' file format is not supported by converter.",
          "",
          "",
          0,
          0
          )
      );
    }
    return convertedContent;
  }

  /**
   * Customizes the given converter.
   * 
   * @param converter converter to be customized.
   * @return the received converter which has been customized.
   */
  public Converter customizeConverter(Converter converter) {
    // This method is meant to be overridden.
    return converter;
  }

  /**
   * Create XSLT transformer.
   * 
   * @param stylesheetStreamSource The XSLT style sheet as stream source.
   * 
   * @return The created XSLT transformer.
   * 
   * @throws TransformerConfigurationException Configuration error.
   */
  private Transformer createTransformer(StreamSource stylesheetStreamSource)
      throws TransformerConfigurationException {
    Configuration config = new Configuration();

    // A resolver set on this reader takes precedence for entities; the catalog is the fallback.
    // URIs always go through the catalog.
    EntityResolver entityResolver = resolver;
    if (resolver == null) {
      entityResolver = CatalogUtils.getCatalogResolver();
    }

    config.getParseOptions().setEntityResolver(entityResolver);
    config.setURIResolver(CatalogUtils.getCatalogResolver());

    TransformerFactory transformerFactory = new TransformerFactoryImpl(config);
    Transformer transformer;

    // A null stylesheet gives an identity transformer; the converter also receives this method as
    // its transformer factory.
    if (stylesheetStreamSource == null) {
      transformer = transformerFactory.newTransformer();
    } else {
      transformer = transformerFactory.newTransformer(stylesheetStreamSource);

    }

    return transformer;
  }

  /**
   * Determines the proper type of converter as required by
   * ConverterCreator.create().
   * 
   * @param inputFileExtension The extension of the input file.
   * 
   * @return The converter identifier as it would be accepted by
   * ConverterCreator.create(), or null if the converter could not be
   * determined.
   * 
   * @see ConverterCreator#create(String)
   */
  abstract public String determineConverterType(String inputFileExtension);

  @Override
  public void parse(String systemId) throws IOException, SAXException {
    // The InputSource carries only the system id, with no stream.
    parse(new InputSource(systemId));
  }
}
