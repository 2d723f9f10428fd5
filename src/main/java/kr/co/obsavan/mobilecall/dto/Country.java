package kr.co.obsavan.mobilecall.dto;

import java.io.Serializable;

/**
 * 국가 (assets/country_code.xml). code 는 소문자 ISO 코드, phoneCode 는 "+" 없는 국가번호.
 */
public class Country implements Serializable {
	public String code;
	public String phoneCode;
	public String name;
}
