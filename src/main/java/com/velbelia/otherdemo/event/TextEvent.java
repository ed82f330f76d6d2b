/*
 * Holds one text value, set when the event is built and never changed.
 */
package com.velbelia.otherdemo.event;

public class TextEvent {
	
	private String text;

	public TextEvent(String text){
		
		this.text = text;
		
	}
	
	public String getText(){
		
		return text;
	}

}
