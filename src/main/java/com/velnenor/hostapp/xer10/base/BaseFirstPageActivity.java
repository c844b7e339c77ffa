package com.velnenor.hostapp.xer10.base;

import com.velnenor.hdl.uicomponents.firstpage.FirstPageActivity;

/**
 * Base class for first page activities.
 */
public abstract class BaseFirstPageActivity extends FirstPageActivity {

}
