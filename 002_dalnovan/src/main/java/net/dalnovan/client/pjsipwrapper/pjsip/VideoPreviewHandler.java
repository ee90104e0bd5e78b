/*
 * Declares a public class with an empty body, so only its default constructor exists.
 */
package net.dalnovan.client.pjsipwrapper.pjsip;

public class VideoPreviewHandler
{
}
