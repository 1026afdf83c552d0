/*
 * Serializable base for entity classes, with a fixed serialization version id.
 */
package com.eldelin.axelacademy.data.database.entities;

import java.io.Serializable;

public abstract class DatabaseEntity implements Serializable {
    private static final long serialVersionUID = 4328576249050795595L;

}
