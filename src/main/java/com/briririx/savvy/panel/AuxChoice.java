package com.briririx.savvy.panel;

/**
 * One entry of the aux option chooser of a panel tile: the aux code and its label for that tile.
 */
class AuxChoice
{
	final PanelTile tile;
	final int code;

	AuxChoice (PanelTile tile, int code)
		{
		this.tile = tile;
		this.code = code;
		}

	@Override
	public String toString()
		{return (tile.getAuxLabel (code));
		}
}
