/*
 * Declares contact and organization lookup. Users can be found by organization, id, account list,
 * URI, phone number, search text or scope, and all organizations or users can be loaded. Changes
 * to organizations, users and the ready state are published through observable holders. isReady,
 * setReady and isLoading expose the loading state that callers can check before they query.
 */
package com.bravotro.common.core.services;

import com.bravotro.common.core.integration.interf.IContractListener;
import com.bravotro.common.core.model.NgnOrganization;
import com.bravotro.common.core.model.NgnUserEntity;
import com.bravotro.common.core.utils.NgnObservableEntity;

import java.util.List;

public interface INgnContactService extends INgnBaseService {
    NgnObservableEntity<NgnOrganization> observableOrgChange();

    NgnObservableEntity<NgnUserEntity> observableUserChange();

    /**
     * The paged queries take a page number and a page size, and the overloads without them take
     * fewer filters.
     */
    List<NgnUserEntity> getContactByOrg(String orgId, String uri, String name, int page, int pageSize);

    List<NgnUserEntity> getContractByOrg(String orgId, String uri, String name, int page, int pageSize);

    List<NgnUserEntity> getContractByIds(List<String> userIds);

    List<NgnUserEntity> getContactBySearchText(String key);

    List<NgnUserEntity> getContactBySearchText(String key, String orgId, String uri, int page, int pageSize);

    List<NgnUserEntity> getContactByOrg(String orgId);

    List<NgnUserEntity> getContactByOrg(String orgId, String uri);

    List<NgnUserEntity> getContactByAccounts(List<String> accounts);

    List<NgnUserEntity> getContactByScope(int scope);

    NgnUserEntity getContactByUri(String uri);

    NgnUserEntity getContactById(String userId);

    NgnUserEntity getContactByPhoneNumber(String uri);

    List<NgnUserEntity> getExtensionStatusUserList(int status);

    boolean isReady();

    void setReady(boolean ready);

    boolean isLoading();

    List<NgnOrganization> loadAllOrganization();

    List<NgnUserEntity> loadAllUser();

    boolean load();

    /**
     * Unlike the no-argument loadAllUser, this overload is paged and filtered by a user id and an
     * organization id.
     */
    List<NgnUserEntity> loadAllUser(String userId,String orgId,int userPage,int userLimit);

    NgnObservableEntity<Boolean> observableReadyState();

    IContractListener getContractListener();

    NgnUserEntity loadExtreUser(String account);
}
