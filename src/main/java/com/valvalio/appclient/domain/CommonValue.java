/*
 * Holds fourteen ordinal-named string keys plus a judge key, a key id, a value and a ware-message
 * key, each reachable through a getter and setter that store and return it with no checks or
 * conversion. Nothing in the class ties the fields to each other, so callers decide which slots a
 * given record fills, and any field never set reads as null.
 */
package com.valvalio.appclient.domain;

public class CommonValue
{
	private String firstKey;

	private String secondKey;

	private String threeKey;

	private String fourKey;

	private String fiveKey;

	private String sixKey;

	private String sevenKey;

	private String eightKey;

	private String ninenKey;

	private String tenKey;

	private String elevenKey;

	private String twelveKey;

	private String thirteenKey;

	private String fourteenKey;
	
	/**
	 * judgeKey has no default, so getJudgeKey returns null until setJudgeKey is called.
	 */
	private String judgeKey;
	
	/**
	 * Unlike every other field here, keyId is public, so it can be read or written directly as
	 * well as through getKeyId and setKeyId, with the same effect.
	 */
	public String keyId;
	
	private String value;
	
	private String wareMsgKey;

	public String getWareMsgKey() {
		return wareMsgKey;
	}

	public void setWareMsgKey(String wareMsgKey) {
		this.wareMsgKey = wareMsgKey;
	}

	public String getJudgeKey()
	{
		return judgeKey;
	}

	public void setJudgeKey(String judgeKey)
	{
		this.judgeKey = judgeKey;
	}

	public String getKeyId() {
		return keyId;
	}

	public void setKeyId(String keyId) {
		this.keyId = keyId;
	}

	public String getFirstKey()
	{
		return firstKey;
	}

	public void setFirstKey(String firstKey)
	{
		this.firstKey = firstKey;
	}

	public String getSecondKey()
	{
		return secondKey;
	}

	public void setSecondKey(String secondKey)
	{
		this.secondKey = secondKey;
	}

	public String getThreeKey()
	{
		return threeKey;
	}

	public void setThreeKey(String threeKey)
	{
		this.threeKey = threeKey;
	}

	public String getFourKey()
	{
		return fourKey;
	}

	public void setFourKey(String fourKey)
	{
		this.fourKey = fourKey;
	}

	public String getFiveKey()
	{
		return fiveKey;
	}

	public void setFiveKey(String fiveKey)
	{
		this.fiveKey = fiveKey;
	}

	/**
	 * getValue and setValue sit among the key accessors but read and write only the value field.
	 */
	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getSixKey()
	{
		return sixKey;
	}

	public void setSixKey(String sixKey)
	{
		this.sixKey = sixKey;
	}

	public String getSevenKey()
	{
		return sevenKey;
	}

	public void setSevenKey(String sevenKey)
	{
		this.sevenKey = sevenKey;
	}

	public String getEightKey()
	{
		return eightKey;
	}

	public void setEightKey(String eightKey)
	{
		this.eightKey = eightKey;
	}

	public String getNinenKey()
	{
		return ninenKey;
	}

	public void setNinenKey(String ninenKey)
	{
		this.ninenKey = ninenKey;
	}

	public String getTenKey()
	{
		return tenKey;
	}

	public void setTenKey(String tenKey)
	{
		this.tenKey = tenKey;
	}

	public String getElevenKey()
	{
		return elevenKey;
	}

	public void setElevenKey(String elevenKey)
	{
		this.elevenKey = elevenKey;
	}

	public String getTwelveKey()
	{
		return twelveKey;
	}

	public void setTwelveKey(String twelveKey)
	{
		this.twelveKey = twelveKey;
	}

	public String getThirteenKey()
	{
		return thirteenKey;
	}

	public void setThirteenKey(String thirteenKey)
	{
		this.thirteenKey = thirteenKey;
	}

	public String getFourteenKey()
	{
		return fourteenKey;
	}

	public void setFourteenKey(String fourteenKey)
	{
		this.fourteenKey = fourteenKey;
	}

}
