package amico.utils;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URLDecoder;
import java.net.URLEncoder;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * 
 * URL Encoder/Decoder component for quick encoding/decoding of strings in URL strings.
 * 
 * @category	Amico
 * @package		Amico
 * @subpackage	Utils
 * 
 */
public class URLEncoDeco extends JPanel
{
	/**
	 * Read by both button listeners; set once in makeTestPanel before any listener can run.
	 */
	JTextField originalTextField;
	
	JTextArea transformedText;
	
    public URLEncoDeco()
    {
    	// A 1x1 grid makes the single tabbed pane fill the whole panel.
    	super(new GridLayout(1, 1));
        JTabbedPane tabbedPane = new JTabbedPane();
        JComponent panelTest = makeTestPanel();
        
        tabbedPane.addTab("Encoder / Decoder", panelTest);
              
        
        add(tabbedPane);
    }
    
    protected JComponent makeTestPanel()
    {
    	JPanel panel = new JPanel(false);
        
        this.originalTextField = new JTextField(50);

        this.transformedText = new JTextArea(5, 50);
        
        // Both scroll bars always show, so the panel's size stays the same whatever the length of
        // the result.
        JScrollPane panelResponse = new JScrollPane(this.transformedText, JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,
            JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
  
        // Output only; the user types into originalTextField and reads the result here.
        this.transformedText.setEditable(false);
        
        JButton buttonDecode = new JButton("Decode");
        JButton buttonEncode = new JButton("Encode");
                
        buttonDecode.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
            	try{
            		// URLDecoder treats '+' as a space and throws IllegalArgumentException on a
            		// '%' not followed by two hex digits; that lands in the catch below, which
            		// shows the error's message in the output area.
            		transformedText.setText(URLDecoder.decode(originalTextField.getText(), "UTF-8"));
            	} catch(Exception ex) {
            		// The output area shows the failure, so no earlier result stands for the new input.
            		transformedText.setText(ex.getMessage());
            		ex.printStackTrace();
            	}
            }
        });
        
        buttonEncode.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
            	try{
            		// Encodes in form style: spaces become '+', not "%20", so the result suits
            		// query strings rather than path segments.
            		transformedText.setText(URLEncoder.encode(originalTextField.getText(), "UTF-8"));
            	} catch(Exception ex) {
            		ex.printStackTrace();
            	}
            }
        });
        
        panel.add(this.originalTextField);
        panel.add(buttonDecode);
        panel.add(buttonEncode);
        
        JPanel container = new JPanel();
        container.setLayout(new BoxLayout(container,BoxLayout.Y_AXIS));
        
        container.add(panel);
        container.add(panelResponse);

        return container;
    }
    
    /**
     * Create the GUI and show it.  For thread safety,
     * this method should be invoked from the
     * event dispatch thread.
     */
    private static void createAndShowGUI()
    {
        //Make sure we have nice window decorations.
        JFrame.setDefaultLookAndFeelDecorated(true);

        //Create and set up the window.
        JFrame frame = new JFrame("URL Enocder / Decoder Utility");
        // Closing this window ends the whole JVM, so embed the panel rather than this frame in a
        // larger application.
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

        //Create and set up the content pane.
        JComponent newContentPane = new URLEncoDeco();
        newContentPane.setOpaque(true); //content panes must be opaque
        frame.getContentPane().add(newContentPane, BorderLayout.CENTER);

        //Display the window.
        frame.pack();
        frame.setVisible(true);
    }

	public static void main(String[] args)
    {
        //Schedule a job for the event dispatch thread:
        //creating and showing this application's GUI.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                // Runs on the event dispatch thread, as Swing components must be built there.
                createAndShowGUI();
            }
        });
    }
}
