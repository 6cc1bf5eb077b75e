/*
 * Builds JavaScript and HTML snippets as plain strings for a web view: one measures an element,
 * one wraps a fragment for mobile layout, one scales images.
 */
package com.huawei.common.utils.js

object JavascriptStrings {

    /**
     * The script ends by calling its own function, so it evaluates to the element's
     * viewport-relative box from getBoundingClientRect.
     */
    fun getElementRectById(id: String) = """
           function getElementRect(id) {
            let el = window.document.getElementById(id);
            let rect = el.getBoundingClientRect();
            return {'top': rect.top, 'left': rect.left, 'width': rect.width, 'height': rect.height};
            }
            getElementRect('$id');
        """

    /**
     * Wraps html in a head whose viewport meta pins the width to the device and turns off user
     * zoom, inside a zero-margin body.
     */
    fun adjustViewPort(html: String) = """
            <head>
              <meta name='viewport' content='width=device-width,initial-scale=1.0,maximum-scale=1.0,user-scalable=0'>
              <style type='text/css'> p {word-break:break-all;} ,t {text-align:left;} </style>
            </head>
            <body style='margin:0;padding:0'>
             $html
            </body>
        """.trimIndent()

    /**
     * Caps every img at its container's width, with the height following the aspect ratio.
     */
    fun adjustImageSize() = """
            (function () {
             var elements = document.getElementsByTagName('img');
             for (var i = 0; i < elements.length; i++) {
                 var img = elements[i];
                 img.style.maxWidth = '100%';
                 img.style.height = 'auto';
              }
            }())
        """

}
