/*
 * Abstract root type for the core service implementations, such as the contact service.
 */
package com.bravotro.common.core.services.impl;

import com.bravotro.common.core.services.INgnBaseService;

public abstract class NgnBaseService implements INgnBaseService {

}
