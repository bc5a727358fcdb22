/*
 * Enumerates kW and hp rating pairs, with each constant's name spelling both figures and
 * underscores standing for decimal points. One kW value can pair with several hp values, such as
 * 75 kW with 100 or 120 hp, so a constant cannot be identified from kW alone.
 */
package com.briririx.savvy.model;

/*
 * Pairs of kW and hp power ratings.
 */
public enum PowerRatingPair {
	KW_0_75_HP_1(0.75, 1),
	KW_1_5_HP_2(1.5, 2),
	KW_2_2_HP_3(2.2, 3),
	KW_3_HP_4(3, 4),
	KW_4_HP_5(4, 5),
	KW_5_5_HP_7_5(5.5, 7.5),
	KW_7_5_HP_10(7.5, 10),
	KW_11_HP_15(11, 15),
	KW_15_HP_20(15, 20),
	KW_18_5_HP_25(18.5, 25),
	KW_22_HP_30(22, 30),
	KW_30_HP_40(30, 40),
	KW_37_HP_50(37, 50),
	KW_45_HP_60(45, 60),
	KW_55_HP_75(55, 75),
	KW_75_HP_100(75, 100),
	KW_75_HP_120(75, 120),
	KW_90_HP_125(90, 125),
	KW_90_HP_150(90, 150),
	KW_110_HP_150(110, 150),
	KW_110_HP_175(110, 175),
	KW_132_HP_175(132, 175),
	KW_132_HP_200(132, 200),
	KW_150_HP_200(150, 200),
	KW_160_HP_250(160, 250),
	KW_185_HP_250(185, 250),
	KW_200_HP_250(200, 250),
	KW_200_HP_270(200, 270),
	KW_220_HP_300(220, 300),
	KW_250_HP_400(250, 400);

	public final double kw;

	public final double hp;

	PowerRatingPair(double kw, double hp) {
		this.kw = kw;
		this.hp = hp;
	}
}
