/*
 * Plain pair of public, mutable title and body strings, set by the constructor.
 */
package kr.co.obsavan.mobilecall.dto;

/**
 * 2줄로 구성된 Item 구성.
 */

public class TwoLineItem
{
    public String title;

    public String body;

    public TwoLineItem(String title, String body)
    {
        this.title = title;
        this.body = body;
    }
}
