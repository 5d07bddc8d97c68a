/*
 * Holds binary data as Base64 text and shows it either as an editable multi-line text field or,
 * when the text decodes to an image, as a bordered button showing that image. The "file..." button
 * reads a chosen file, encodes its bytes and passes the result through setText. setText picks the
 * mode by trying to decode the string as an image. Only one of the two controls is alive after a
 * switch: image mode disposes the text field, and text mode disposes the image button. When the
 * text field is gone, base64Text holds the value, so getText reads the field if it exists and
 * falls back to base64Text otherwise.
 */
package eu.belmetia.soapgui.ui;

import eu.belmetia.soapgui.conf.PreferencePath;
import eu.belmetia.soapgui.graphics.Graphics;
import eu.belmetia.soapgui.soap.SoapGuiContext;
import eu.belmetia.soapgui.wsdl.Attribute;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

import org.apache.commons.codec.binary.Base64;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.Text;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SoapGuiBase64Widget extends SoapGuiWidget
{
   private static Logger logger = LoggerFactory.getLogger( SoapGuiBase64Widget.class );
  
   protected TabFolder tabFolder;
   protected Text text;
   protected Button imageButton;
   
   protected Button fileSelector;
   protected GridData textGridData;

   protected String base64Text;

   public SoapGuiBase64Widget( SoapGuiWidgetI parent
                             , int style
                             , int tab
                             , PreferencePath preferencePath
                             , String labelText
                             , String toolTip
                             , Attribute[] attributes
                             , SoapGuiContext context
                             )
   {
      super( parent, style, tab, preferencePath,  labelText, toolTip, attributes, context );

      // The whole widget spans three grid rows, but only when the parent layout gives it GridData;
      // any other layout data is left untouched.
      Object object = getComposite().getLayoutData();
      if( object instanceof GridData )
      {
         GridData gridData = (GridData)object;
         
         gridData.verticalSpan = 3;
      }
      fileSelector = new Button( getComposite(), SWT.BORDER );
      fileSelector.setText( "file..." );
      fileSelector.addSelectionListener
      (
         new SelectionListener()
         {
            // Both plain and default selection run this routine, so a click and a keyboard
            // activation behave the same.
            public void selectFile( SelectionEvent e )
            {
               FileDialog dialog = new FileDialog( getComposite().getShell(), SWT.OPEN );
               dialog.setFilterNames( new String[] { "Binary data", "All Files (*.*)" } );
               dialog.setFilterExtensions( new String[] { "*.*" } );
               String fileName = dialog.open();
               // dialog was cancelled
               if( fileName == null ) { return; }
               // An unreadable file yields null here (the error is printed) and leaves the value as
               // it was.
               byte[] byteData = getPhotoFromFile( fileName );
               if( byteData == null ) { return; }
               // Base64 output is ASCII, so converting it with the default charset on the next
               // line gives the same characters.
               byte[] base64Data = Base64.encodeBase64( byteData );

               base64Text = new String( base64Data );
               // Routing through setText lets an image file switch the widget to image mode, while
               // other data shows as text.
               setText( base64Text );
            }

            public void widgetSelected( SelectionEvent e )
            {
               selectFile( e );
            }

            public void widgetDefaultSelected( SelectionEvent e )
            {
               selectFile( e );
            }
         }
      );
      
      // The text field is created after the file button, so it follows the button in the
      // composite's layout order.
      createText();

      if( toolTip != null && ! toolTip.equals( "" ) ) { text.setToolTipText( toolTip ); }      
      logger.debug( "SoapGuiTextWidget created" );
   }
   
   /**
    * Creates the field only when it is absent or disposed, so repeated text-mode updates reuse one
    * control and a switch back from image mode rebuilds it.
    */
   private void createText()
   {
      if( text == null || text.isDisposed() )
      {
         text = new Text( getComposite(), SWT.MULTI | SWT.WRAP | SWT.H_SCROLL | SWT.V_SCROLL | Graphics.getEditFieldStyle() );
         textGridData = new GridData( GridData.VERTICAL_ALIGN_FILL );
         textGridData.verticalSpan = 10;
         text.setLayoutData( textGridData );
      }
   }
   
   /**
    * Sizes an array from File.length and fills it by looping over read, because a single read may
    * return fewer bytes than asked. For example, a 5000-byte file whose first read returns 4096
    * bytes reaches offset 4096, and the second read fills the remaining 904. Any exception is
    * printed and turns the result into null.
    */
   public static byte[] getPhotoFromFile( String photoFileName )
   {
      byte[] photoBytes = (byte[]) null;

      try( InputStream is = new FileInputStream( photoFileName ) )
      {
         File photoFile = new File( photoFileName );
         long length = photoFile.length();
         photoBytes = new byte[ (int) length ];
 
         int offset = 0; 
         int numRead = 0;

         // The loop stops when the array is full or read returns -1 at end of stream. If the
         // stream ends early, the array keeps its remaining bytes as zero.
         while( offset < photoBytes.length && ( numRead = is.read( photoBytes, offset, photoBytes.length - offset ) ) >= 0 )
         {
            offset += numRead;
         }

      }
      catch( Exception ex )
      {
         ex.printStackTrace();
         photoBytes = null;
      }

      return photoBytes;
   }
   
   @Override
   public String getText()
   {
      // Only image mode disposes the field, so a live field always holds the current value.
      if( text != null && ! text.isDisposed() ) { return text.getText(); }
      
      return base64Text;
   }

   @Override
   public void setText( String text )
   {
      // A null result means the string did not decode to an image, and that selects text mode.
      Image image = getImage( text );
      
      if( image != null )
      {
         // The image button is reused across calls; only the image and layout data are replaced,
         // and the replaced image is disposed.
         if( imageButton == null ) { imageButton = new Button( getComposite(), SWT.BORDER ); }
         
         // The text field is disposed below, so this field becomes the only copy that getText can
         // return.
         base64Text = text; 
         // The image button gets a new GridData that fills both directions and spans 15 rows;
         // textGridData now refers to the button's layout.
         textGridData = new GridData( GridData.FILL_BOTH );
         textGridData.verticalSpan = 15;

         if( this.text != null && ! this.text.isDisposed() ) 
         { 
            this.text.dispose(); 
            this.text = null;
         }
         imageButton.setLayoutData( textGridData );
         Image oldImage = imageButton.getImage();
         imageButton.setImage( image );
         if( oldImage != null ) { oldImage.dispose(); }
         imageButton.pack();
      }
      else
      {
         if( imageButton != null )
         {
            // Leaving image mode disposes the button and its image so only the text control
            // occupies the composite.
            imageButton.getImage().dispose();
            imageButton.dispose();
            imageButton = null;
         }
         createText();
         
         // this.text is the field control, because the parameter of the same name hides it.
         this.text.setText( text );
         this.text.pack();
      }
      // Packing the composite resizes it to the control that is now shown.
      getComposite().pack();
   }
   
   /**
    * Decodes with commons-codec and builds an SWT Image on the default display. Throwable is
    * caught, so any decode or image-format failure yields null instead of an exception. The caller
    * owns the returned image, and setText disposes images it replaces.
    */
   private Image getImage( String text )
   {
      try
      {
         byte[] imgBytes = Base64.decodeBase64( text.getBytes() );
         Image image = new Image( Display.getDefault(), new ByteArrayInputStream( imgBytes ) );
         
         return image;
      }
      catch( Throwable e )
      {
         return null;
      }
   }
   
   public void addVerifyListener( VerifyListener listener )
   {
   }
}
