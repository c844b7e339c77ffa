package com.draratro.csx.sagent.util.data_install;

/**
 * Types of errors occurred in data download and install.
 * 
 */
public enum DataInstallError {

	/** download and install process is already running. */
	BUSY,

	/* download error */

	/** device is disconnected from network when download */
	NETWORK_DISCONNECTED,

	/** network access timeout */
	NETWORK_ACCESS_TIMEOUT,

	/** downloaded configuration archive not specified */
	DOWNLOADED_CONFIG_ARCHIVE_NOT_SPECIFIED,

	/** old downloaded configuration file not deleted */
	OLD_DOWNLOADED_CONFIG_FILE_NOT_DELETED,

	/** file space full */
	FILE_SPACE_FULL,

	/** configuration file not downloaded */
	CONFIG_NOT_DOWNLOADED,

	/** content archive file not downloaded */
	ARCHIVE_NOT_DOWNLOADED,

	/** downloaded archive contents not extracted */
	DOWNLOADED_ARCHIVE_CONTENTS_NOT_EXTRACTED,

	/** new downloaded configuration file not saved */
	NEW_DOWNLOADED_CONFIG_FILE_NOT_SAVED,

	/* install error */

	/** old installed configuration file not deleted */
	OLD_INSTALLED_CONFIG_FILE_NOT_DELETED,

	/** downloaded configuration file not loaded */
	DOWNLOADED_CONFIG_FILE_NOT_LOADED,

	/** content files not copied for install */
	INSTALL_CONTENT_FILES_NOT_COPIED,

	/** new installed configuration file not saved */
	NEW_INSTALLED_CONFIG_FILE_NOT_SAVED,

	/* delete downloaded content */

	/** failed to delete downloaded content files */
	DOWNLOADED_CONTENT_FILES_NOT_DELETED,

	/* delete installed content */

	/** failed to delete installed content files */
	INSTALLED_CONTENT_FILES_NOT_DELETED,

	/** other reason */
	OTHER,

}
