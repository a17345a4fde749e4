/*
 * Dictionary of the framework's error messages. Each constant pairs a resource key, used to find
 * localized text in a bundle, with an English default text. The {0}, {1} and {2} placeholders in
 * that text are filled in order from the exception's argument array. FPMException and
 * FPMRuntimeException store one of these constants as their message and expose its key, default
 * text and type.
 */
package com.quarino.exception.dict;

import com.quarino.exception.FPMExceptionMessage;
import com.quarino.exception.FPMExceptionType;

/**
 * Every constant reports type ERROR, whatever its key.
 */
public enum BasicErrorDict implements FPMExceptionMessage {
	/**
	 * The cause-only constructors of both exceptions use this entry and pass String.valueOf(cause)
	 * as {0}.
	 */
	UNEXPECTED_ERROR("error.unexpected", "Unexpected error: {0}."),
	BUNDLE_NOT_FOUND("error.bundle.not.found", "Bundle {0} not found."),
	USER_NOT_LOGGED("error.user.not.logged", "The user is not logged."),
	/**
	 * A doubled apostrophe is MessageFormat-style quoting for one literal apostrophe; a single one
	 * would open a quoted section and hide the placeholders after it.
	 */
	CONFIG_EDITABLE_AND_NOT_UPDATABLE("error.config.editable.and.not.updatable", "Configuration {0} can''t be editable and not updatable."),
	/**
	 * Expects three arguments in this order: the transition, the flow and the operation.
	 */
	CANNOT_EXECUTE_TRANSITION("error.transition.cannot.execute", "Transition {0} of flow {1} can''t be executed over operation {2}."),
	CHANGE_STATE_OVER_UNSAVED("error.transition.unsaved.operation", "The state of the unsaved operation {0} can''t be changed."),
	STATE_CHANGE_OVER_NULL("error.transition.null.operation", "The state of a null operation can''t be changed."),
	/**
	 * {0} is the flow of the current state and {1} the flow of the transition.
	 */
	ILLEGAL_TRANSITION("error.transition.illegal", "Illegal transition: the state belongs to flow {0} and the transition to flow {1}."),
	VERSIONABLE_TRANSITIONS_WITH_STATELESS("error.transition.versionable.stateless", "The versionable operation {0} can''t change its state with a stateless session."),
	DATABASE_SESSION_NULL("error.database.session.null", "The database session is null."),
	DATABASE_SESSION_TYPE("error.database.session.type", "{0} is not a database session."),
	DATABASE_STATEFULL_ONLY("error.database.statefull.only", "This operation needs a statefull session."),
	DATABASE_SESSION_ERROR("error.database.session", "Database session error."),
	DATABASE_NULL_ENTITY("error.database.null.entity", "The entity is null."),
	DATABASE_QUERY_ERROR("error.database.query", "Error executing query {0}."),
	DATABASE_QUERY_GET("error.database.query.get", "Error creating query {0} on session {1}."),
	DATABASE_CRITERIA_GET("error.database.criteria.get", "Error creating criteria of {0} on session {1}."),
	/**
	 * Expects three arguments: the entity, its class and the value printed after "on". The update
	 * entry below takes only the first two.
	 */
	DATABASE_SAVE_ERROR("error.database.save", "Error saving {0} of class {1} on {2}."),
	DATABASE_UPDATE_ERROR("error.database.update", "Error updating {0} of class {1}."),
	DATABASE_SAVEORUPDATE_ERROR("error.database.saveorupdate", "Error saving or updating {0} of class {1} on {2}."),
	DATABASE_DELETE_ERROR("error.database.delete", "Error deleting {0} of class {1} on {2}."),
	FILENULL("error.file.null", "The file is null."),
	FILENOTEXIST("error.file.not.exist", "File {0} doesn''t exist."),
	FILECANTREAD("error.file.cant.read", "File {0} can''t be read."),
	FILENOTFILE("error.file.not.file", "{0} is not a file."),
	FILEALREADYEXIST("error.file.already.exist", "File {0} already exists."),
	FILECANTWRITE("error.file.cant.write", "File {0} can''t be written."),
	DIRECTORYNULL("error.directory.null", "The directory is null."),
	DIRECTORYNOTEXIST("error.directory.not.exist", "Directory {0} doesn''t exist."),
	DIRECTORYCANTWRITE("error.directory.cant.write", "Directory {0} can''t be written."),
	DIRECTORYNOTDIRECTORY("error.directory.not.directory", "{0} is not a directory."),
	ZIPSTREAMNULL("error.zip.stream.null", "The zip stream is null."),
	ZIPFILENAMENULL("error.zip.filename.null", "The zip entry name is null."),
	JAXBCONTEXTERROR("error.jaxb.context", "Error creating the JAXB context for {0}."),
	JAXBCONTEXTNULL("error.jaxb.context.null", "The JAXB context is null."),
	JAXBBASECLASSNULL("error.jaxb.base.class.null", "The JAXB base class is null."),
	JAXBSTREAMNULL("error.jaxb.stream.null", "The JAXB stream is null."),
	JAXBOBJECTNULL("error.jaxb.object.null", "The JAXB object is null."),
	JAXBUNMARSHALLERROR("error.jaxb.unmarshall", "Error unmarshalling {0}."),
	JAXBMARSHALLERROR("error.jaxb.marshall", "Error marshalling {0}.");

	/**
	 * Key looked up in a resource bundle when a localized message is requested.
	 */
	private String key = null;
	/**
	 * Default text, used by the exceptions' plain getMessage.
	 */
	private String defaultMessage = null;

	BasicErrorDict(String _key, String _defaultMessage) {
		key = _key;
		defaultMessage = _defaultMessage;
	}

	public String getMessageKey() {
		return key;
	}

	public String getDefaultMessage() {
		return defaultMessage;
	}

	public FPMExceptionType getType() {
		return FPMExceptionType.ERROR;
	}
}
