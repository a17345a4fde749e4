package com.quarino.examples.web;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;

/** A note that the example's actions save and download. */
@Entity
@Table(name = "EX_NOTES")
public class Note {
	@Id
	@GeneratedValue
	private Long id;
	private String text;

	public Note() {
	}

	public Note(String _text) {
		text = _text;
	}

	public String getText() {
		return text;
	}
}
