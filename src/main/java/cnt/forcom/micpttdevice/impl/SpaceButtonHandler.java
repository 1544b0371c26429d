/*
 * Binds the space bar on a Swing panel to push-to-talk events: a press posts
 * MicPTTSpaceButtonEvent id 1 to MessageBus and a release posts id 2. getInstance builds one
 * shared handler on its first call; later calls return it and ignore their panel.
 */
package cnt.forcom.micpttdevice.impl;

import cnt.forcom.utils.MessageBus;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

public class SpaceButtonHandler {
	
	private static SpaceButtonHandler instance;
	
	public static SpaceButtonHandler getInstance(JPanel p){
		if(instance == null){
			instance = new SpaceButtonHandler(p);
		}
		return instance;
	}
	
	private SpaceButtonHandler(JPanel p) {
		// The panel's default input map is used, so the keys act only while the panel has focus.
		p.getInputMap().put(KeyStroke.getKeyStroke("SPACE"),"pressed");
		p.getInputMap().put(KeyStroke.getKeyStroke("released SPACE"),"released");
		
		p.getActionMap().put("pressed", new AbstractAction() {
			
			@Override
			public void actionPerformed(ActionEvent arg0) {
				MessageBus.send(new MicPTTSpaceButtonEvent(this, 1));
			}
		});

		p.getActionMap().put("released", new AbstractAction() {
			
			@Override
			public void actionPerformed(ActionEvent arg0) {
				MessageBus.send(new MicPTTSpaceButtonEvent(this, 2));
			}
		});

	}
	
	
}
