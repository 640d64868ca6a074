package com.fenrario.mowb.dto;

/**
 * One item of the desktop grids: its icon, its label and the command it runs.
 */
public class DesktopItem {
	private int image;
	private int name;
	private int cmd;

	public DesktopItem(int image, int name, int cmd) {
		this.image = image;
		this.name = name;
		this.cmd = cmd;
	}

	public int getImage() {
		return image;
	}

	public int getName() {
		return name;
	}

	public int getCmd() {
		return cmd;
	}
}
