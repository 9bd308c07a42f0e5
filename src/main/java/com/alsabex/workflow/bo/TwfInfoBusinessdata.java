/*
 * Holds a bdId, a processId, a businessType, a businessId and one hundred free String slots named
 * rest0 through rest99, each reachable only through its own getter and setter pair. Nothing in the
 * class links the fields: no constructor sets them, no method reads one field to compute another,
 * and equals and hashCode are inherited from Object, so two instances holding the same values
 * still compare unequal. Every field starts null after the implicit no-argument constructor and
 * changes only when its setter is called. The class implements Serializable without declaring
 * serialVersionUID, so Java derives that number from the class shape, and any added or removed
 * field alters it.
 */
package com.alsabex.workflow.bo;

import java.io.Serializable;

/**
 * TwfInfoBusinessdata entity.
 */

public class TwfInfoBusinessdata implements Serializable {
	/**
	 * Declared as the Long wrapper rather than long, so it can be null, which it is until setBdId
	 * runs.
	 */
	private Long bdId;					//业务数据ID



	/**
	 * Also a nullable Long; the class never checks it against bdId or any other field.
	 */
	private Long processId;

	/**
	 * Free text with no checks here, so an empty string and null are both stored as given.
	 */
	private String businessType;

	/**
	 * Held as a String while bdId and processId are Long, so matching it to a numeric id needs a
	 * conversion, for example Long 42 against the text "42".
	 */
	private String businessId;
	
	/**
	 * First of the generic slots; the numbers run 0 to 99, which makes exactly 100 fields, and the
	 * number in the name is the only thing that tells them apart.
	 */
	private String rest0;
	
	private String rest1;

	private String rest2;

	private String rest3;

	private String rest4;

	private String rest5;

	private String rest6;

	private String rest7;

	private String rest8;

	private String rest9;

	/**
	 * The slots are independent fields, so filling rest10 leaves every other slot as it was, and
	 * unfilled ones stay null.
	 */
	private String rest10;

	private String rest11;

	private String rest12;

	private String rest13;

	private String rest14;

	private String rest15;

	private String rest16;

	private String rest17;

	private String rest18;

	private String rest19;

	private String rest20;

	private String rest21;

	private String rest22;

	private String rest23;

	private String rest24;

	private String rest25;

	private String rest26;

	private String rest27;

	private String rest28;

	private String rest29;

	private String rest30;

	private String rest31;

	private String rest32;

	private String rest33;

	private String rest34;

	private String rest35;

	private String rest36;

	private String rest37;

	private String rest38;

	private String rest39;

	private String rest40;

	private String rest41;

	private String rest42;

	private String rest43;

	private String rest44;

	private String rest45;

	private String rest46;

	private String rest47;

	private String rest48;

	private String rest49;

	/**
	 * Because the slots are separate fields rather than an array, code cannot step through them by
	 * index; picking slot n needs a switch or reflection on the name "rest" + n, so n = 50
	 * resolves to this field.
	 */
	private String rest50;

	private String rest51;

	private String rest52;

	private String rest53;

	private String rest54;

	private String rest55;

	private String rest56;

	private String rest57;

	private String rest58;

	private String rest59;

	private String rest60;

	private String rest61;

	private String rest62;

	private String rest63;

	private String rest64;

	private String rest65;

	private String rest66;

	private String rest67;

	private String rest68;

	private String rest69;

	private String rest70;

	private String rest71;

	private String rest72;

	private String rest73;

	private String rest74;

	private String rest75;

	private String rest76;

	private String rest77;

	private String rest78;

	private String rest79;

	private String rest80;

	private String rest81;

	private String rest82;

	private String rest83;

	private String rest84;

	private String rest85;

	private String rest86;

	private String rest87;

	private String rest88;

	private String rest89;

	private String rest90;

	private String rest91;

	private String rest92;

	private String rest93;

	private String rest94;

	private String rest95;

	private String rest96;

	private String rest97;

	private String rest98;

	/**
	 * Last slot; adding a rest100 means a new field, a new getter and setter pair, and a new
	 * derived serialVersionUID.
	 */
	private String rest99;

	/**
	 * Returns the stored reference directly; if a caller unboxes it to long while it is still
	 * null, a NullPointerException is thrown.
	 */
	public Long getBdId() {
		return bdId;
	}

	/**
	 * Accepts any value, including null, zero or negative, and replaces whatever was stored
	 * before.
	 */
	public void setBdId(Long bdId) {
		this.bdId = bdId;
	}

	/**
	 * Same unboxing rule as getBdId: a null result assigned to a long variable throws.
	 */
	public Long getProcessId() {
		return processId;
	}

	public void setProcessId(Long processId) {
		this.processId = processId;
	}

	public String getBusinessType() {
		return businessType;
	}

	/**
	 * Stores the reference as given; String is immutable, so the caller cannot change the stored
	 * text afterwards.
	 */
	public void setBusinessType(String businessType) {
		this.businessType = businessType;
	}

	/**
	 * Returns the text exactly as last stored, or null if setBusinessId was never called.
	 */
	public String getBusinessId() {
		return businessId;
	}

	/**
	 * No format check is made, so leading zeros or spaces in the text are kept exactly.
	 */
	public void setBusinessId(String businessId) {
		this.businessId = businessId;
	}

	/**
	 * The accessors follow the JavaBeans get and set naming, so bean-based tools see a property
	 * called rest0 here; renaming a method renames that property.
	 */
	public String getRest0() {
		return rest0;
	}

	/**
	 * Overwrites only rest0; passing null clears the slot.
	 */
	public void setRest0(String rest0) {
		this.rest0 = rest0;
	}

	public String getRest1() {
		return rest1;
	}

	public void setRest1(String rest1) {
		this.rest1 = rest1;
	}

	public String getRest2() {
		return rest2;
	}

	public void setRest2(String rest2) {
		this.rest2 = rest2;
	}

	public String getRest3() {
		return rest3;
	}

	public void setRest3(String rest3) {
		this.rest3 = rest3;
	}

	public String getRest4() {
		return rest4;
	}

	public void setRest4(String rest4) {
		this.rest4 = rest4;
	}

	public String getRest5() {
		return rest5;
	}

	public void setRest5(String rest5) {
		this.rest5 = rest5;
	}

	public String getRest6() {
		return rest6;
	}

	public void setRest6(String rest6) {
		this.rest6 = rest6;
	}

	public String getRest7() {
		return rest7;
	}

	public void setRest7(String rest7) {
		this.rest7 = rest7;
	}

	public String getRest8() {
		return rest8;
	}

	public void setRest8(String rest8) {
		this.rest8 = rest8;
	}

	public String getRest9() {
		return rest9;
	}

	public void setRest9(String rest9) {
		this.rest9 = rest9;
	}

	/**
	 * Bean introspection lowercases the first letter after get, so getRest10 maps to the property
	 * rest10, not Rest10.
	 */
	public String getRest10() {
		return rest10;
	}

	public void setRest10(String rest10) {
		this.rest10 = rest10;
	}

	public String getRest11() {
		return rest11;
	}

	public void setRest11(String rest11) {
		this.rest11 = rest11;
	}

	public String getRest12() {
		return rest12;
	}

	public void setRest12(String rest12) {
		this.rest12 = rest12;
	}

	public String getRest13() {
		return rest13;
	}

	public void setRest13(String rest13) {
		this.rest13 = rest13;
	}

	public String getRest14() {
		return rest14;
	}

	public void setRest14(String rest14) {
		this.rest14 = rest14;
	}

	public String getRest15() {
		return rest15;
	}

	public void setRest15(String rest15) {
		this.rest15 = rest15;
	}

	public String getRest16() {
		return rest16;
	}

	public void setRest16(String rest16) {
		this.rest16 = rest16;
	}

	public String getRest17() {
		return rest17;
	}

	public void setRest17(String rest17) {
		this.rest17 = rest17;
	}

	public String getRest18() {
		return rest18;
	}

	public void setRest18(String rest18) {
		this.rest18 = rest18;
	}

	public String getRest19() {
		return rest19;
	}

	public void setRest19(String rest19) {
		this.rest19 = rest19;
	}

	public String getRest20() {
		return rest20;
	}

	public void setRest20(String rest20) {
		this.rest20 = rest20;
	}

	public String getRest21() {
		return rest21;
	}

	public void setRest21(String rest21) {
		this.rest21 = rest21;
	}

	public String getRest22() {
		return rest22;
	}

	public void setRest22(String rest22) {
		this.rest22 = rest22;
	}

	public String getRest23() {
		return rest23;
	}

	public void setRest23(String rest23) {
		this.rest23 = rest23;
	}

	public String getRest24() {
		return rest24;
	}

	public void setRest24(String rest24) {
		this.rest24 = rest24;
	}

	public String getRest25() {
		return rest25;
	}

	public void setRest25(String rest25) {
		this.rest25 = rest25;
	}

	public String getRest26() {
		return rest26;
	}

	public void setRest26(String rest26) {
		this.rest26 = rest26;
	}

	public String getRest27() {
		return rest27;
	}

	public void setRest27(String rest27) {
		this.rest27 = rest27;
	}

	public String getRest28() {
		return rest28;
	}

	public void setRest28(String rest28) {
		this.rest28 = rest28;
	}

	public String getRest29() {
		return rest29;
	}

	public void setRest29(String rest29) {
		this.rest29 = rest29;
	}

	/**
	 * Like every slot getter, this reads one field with no fallback, so an unset rest30 yields
	 * null, never an empty string.
	 */
	public String getRest30() {
		return rest30;
	}

	public void setRest30(String rest30) {
		this.rest30 = rest30;
	}

	public String getRest31() {
		return rest31;
	}

	public void setRest31(String rest31) {
		this.rest31 = rest31;
	}

	public String getRest32() {
		return rest32;
	}

	public void setRest32(String rest32) {
		this.rest32 = rest32;
	}

	public String getRest33() {
		return rest33;
	}

	public void setRest33(String rest33) {
		this.rest33 = rest33;
	}

	public String getRest34() {
		return rest34;
	}

	public void setRest34(String rest34) {
		this.rest34 = rest34;
	}

	public String getRest35() {
		return rest35;
	}

	public void setRest35(String rest35) {
		this.rest35 = rest35;
	}

	/**
	 * No copy is made on return, and none is needed, because a String cannot be altered through
	 * the returned reference.
	 */
	public String getRest36() {
		return rest36;
	}

	public void setRest36(String rest36) {
		this.rest36 = rest36;
	}

	public String getRest37() {
		return rest37;
	}

	public void setRest37(String rest37) {
		this.rest37 = rest37;
	}

	public String getRest38() {
		return rest38;
	}

	public void setRest38(String rest38) {
		this.rest38 = rest38;
	}

	public String getRest39() {
		return rest39;
	}

	public void setRest39(String rest39) {
		this.rest39 = rest39;
	}

	public String getRest40() {
		return rest40;
	}

	public void setRest40(String rest40) {
		this.rest40 = rest40;
	}

	public String getRest41() {
		return rest41;
	}

	public void setRest41(String rest41) {
		this.rest41 = rest41;
	}

	public String getRest42() {
		return rest42;
	}

	public void setRest42(String rest42) {
		this.rest42 = rest42;
	}

	public String getRest43() {
		return rest43;
	}

	public void setRest43(String rest43) {
		this.rest43 = rest43;
	}

	public String getRest44() {
		return rest44;
	}

	public void setRest44(String rest44) {
		this.rest44 = rest44;
	}

	public String getRest45() {
		return rest45;
	}

	public void setRest45(String rest45) {
		this.rest45 = rest45;
	}

	public String getRest46() {
		return rest46;
	}

	public void setRest46(String rest46) {
		this.rest46 = rest46;
	}

	public String getRest47() {
		return rest47;
	}

	public void setRest47(String rest47) {
		this.rest47 = rest47;
	}

	public String getRest48() {
		return rest48;
	}

	public void setRest48(String rest48) {
		this.rest48 = rest48;
	}

	public String getRest49() {
		return rest49;
	}

	public void setRest49(String rest49) {
		this.rest49 = rest49;
	}

	/**
	 * Slot 50 sits in the middle of the range and behaves exactly like the first and last; no slot
	 * has special handling.
	 */
	public String getRest50() {
		return rest50;
	}

	public void setRest50(String rest50) {
		this.rest50 = rest50;
	}

	public String getRest51() {
		return rest51;
	}

	public void setRest51(String rest51) {
		this.rest51 = rest51;
	}

	public String getRest52() {
		return rest52;
	}

	public void setRest52(String rest52) {
		this.rest52 = rest52;
	}

	public String getRest53() {
		return rest53;
	}

	public void setRest53(String rest53) {
		this.rest53 = rest53;
	}

	public String getRest54() {
		return rest54;
	}

	public void setRest54(String rest54) {
		this.rest54 = rest54;
	}

	public String getRest55() {
		return rest55;
	}

	public void setRest55(String rest55) {
		this.rest55 = rest55;
	}

	public String getRest56() {
		return rest56;
	}

	public void setRest56(String rest56) {
		this.rest56 = rest56;
	}

	public String getRest57() {
		return rest57;
	}

	public void setRest57(String rest57) {
		this.rest57 = rest57;
	}

	public String getRest58() {
		return rest58;
	}

	public void setRest58(String rest58) {
		this.rest58 = rest58;
	}

	public String getRest59() {
		return rest59;
	}

	public void setRest59(String rest59) {
		this.rest59 = rest59;
	}

	public String getRest60() {
		return rest60;
	}

	public void setRest60(String rest60) {
		this.rest60 = rest60;
	}

	public String getRest61() {
		return rest61;
	}

	public void setRest61(String rest61) {
		this.rest61 = rest61;
	}

	public String getRest62() {
		return rest62;
	}

	public void setRest62(String rest62) {
		this.rest62 = rest62;
	}

	public String getRest63() {
		return rest63;
	}

	public void setRest63(String rest63) {
		this.rest63 = rest63;
	}

	public String getRest64() {
		return rest64;
	}

	public void setRest64(String rest64) {
		this.rest64 = rest64;
	}

	public String getRest65() {
		return rest65;
	}

	public void setRest65(String rest65) {
		this.rest65 = rest65;
	}

	public String getRest66() {
		return rest66;
	}

	public void setRest66(String rest66) {
		this.rest66 = rest66;
	}

	public String getRest67() {
		return rest67;
	}

	public void setRest67(String rest67) {
		this.rest67 = rest67;
	}

	public String getRest68() {
		return rest68;
	}

	public void setRest68(String rest68) {
		this.rest68 = rest68;
	}

	public String getRest69() {
		return rest69;
	}

	public void setRest69(String rest69) {
		this.rest69 = rest69;
	}

	/**
	 * Reading a slot never changes state, so the getters may be called in any order and any number
	 * of times.
	 */
	public String getRest70() {
		return rest70;
	}

	public void setRest70(String rest70) {
		this.rest70 = rest70;
	}

	public String getRest71() {
		return rest71;
	}

	public void setRest71(String rest71) {
		this.rest71 = rest71;
	}

	public String getRest72() {
		return rest72;
	}

	public void setRest72(String rest72) {
		this.rest72 = rest72;
	}

	public String getRest73() {
		return rest73;
	}

	public void setRest73(String rest73) {
		this.rest73 = rest73;
	}

	public String getRest74() {
		return rest74;
	}

	public void setRest74(String rest74) {
		this.rest74 = rest74;
	}

	public String getRest75() {
		return rest75;
	}

	public void setRest75(String rest75) {
		this.rest75 = rest75;
	}

	public String getRest76() {
		return rest76;
	}

	public void setRest76(String rest76) {
		this.rest76 = rest76;
	}

	public String getRest77() {
		return rest77;
	}

	public void setRest77(String rest77) {
		this.rest77 = rest77;
	}

	public String getRest78() {
		return rest78;
	}

	public void setRest78(String rest78) {
		this.rest78 = rest78;
	}

	public String getRest79() {
		return rest79;
	}

	public void setRest79(String rest79) {
		this.rest79 = rest79;
	}

	public String getRest80() {
		return rest80;
	}

	/**
	 * Setters likewise impose no order: any slot may be filled before or after the named
	 * properties, and a second call on the same slot simply replaces the first value.
	 */
	public void setRest80(String rest80) {
		this.rest80 = rest80;
	}

	public String getRest81() {
		return rest81;
	}

	public void setRest81(String rest81) {
		this.rest81 = rest81;
	}

	public String getRest82() {
		return rest82;
	}

	public void setRest82(String rest82) {
		this.rest82 = rest82;
	}

	public String getRest83() {
		return rest83;
	}

	public void setRest83(String rest83) {
		this.rest83 = rest83;
	}

	public String getRest84() {
		return rest84;
	}

	public void setRest84(String rest84) {
		this.rest84 = rest84;
	}

	public String getRest85() {
		return rest85;
	}

	public void setRest85(String rest85) {
		this.rest85 = rest85;
	}

	public String getRest86() {
		return rest86;
	}

	public void setRest86(String rest86) {
		this.rest86 = rest86;
	}

	public String getRest87() {
		return rest87;
	}

	public void setRest87(String rest87) {
		this.rest87 = rest87;
	}

	public String getRest88() {
		return rest88;
	}

	public void setRest88(String rest88) {
		this.rest88 = rest88;
	}

	public String getRest89() {
		return rest89;
	}

	public void setRest89(String rest89) {
		this.rest89 = rest89;
	}

	public String getRest90() {
		return rest90;
	}

	/**
	 * All slots are non-transient String fields, so their values travel with the object through
	 * Java serialization.
	 */
	public void setRest90(String rest90) {
		this.rest90 = rest90;
	}

	public String getRest91() {
		return rest91;
	}

	public void setRest91(String rest91) {
		this.rest91 = rest91;
	}

	public String getRest92() {
		return rest92;
	}

	public void setRest92(String rest92) {
		this.rest92 = rest92;
	}

	public String getRest93() {
		return rest93;
	}

	public void setRest93(String rest93) {
		this.rest93 = rest93;
	}

	public String getRest94() {
		return rest94;
	}

	public void setRest94(String rest94) {
		this.rest94 = rest94;
	}

	public String getRest95() {
		return rest95;
	}

	public void setRest95(String rest95) {
		this.rest95 = rest95;
	}

	public String getRest96() {
		return rest96;
	}

	public void setRest96(String rest96) {
		this.rest96 = rest96;
	}

	public String getRest97() {
		return rest97;
	}

	public void setRest97(String rest97) {
		this.rest97 = rest97;
	}

	public String getRest98() {
		return rest98;
	}

	public void setRest98(String rest98) {
		this.rest98 = rest98;
	}

	/**
	 * Reads the highest-numbered slot; no accessor exists for a slot beyond 99.
	 */
	public String getRest99() {
		return rest99;
	}

	/**
	 * Final setter in the run of 100; with the four named properties the bean exposes 104
	 * properties in total, each with one getter and one setter.
	 */
	public void setRest99(String rest99) {
		this.rest99 = rest99;
	}
	
	
}
