/*
 * The page's API of the app (window.purple), over the bridges the app's web view adds
 * (_purple, _state, _app, _store, _storefront, _metadata, _appBrowser, _print).
 * A call with a callback passes a callback id to its bridge; the bridge answers later through
 * window.purple.<namespace>._on...(callbackId, result), which hands the result to the callback.
 * Pushes (connection and issue states) reach the listeners the page added.
 */
(function (window) {
    'use strict';
    if (window.purple && window.purple.injected) {
        return;
    }
    var pending = {};

    function register(callback) {
        var id = window._purple.generateCallbackId();
        pending[id] = callback;
        return id;
    }

    function answer(id, result) {
        var callback = pending[id];
        delete pending[id];
        if (typeof callback === 'function') {
            callback(result);
        }
    }

    function listeners() {
        var list = [];
        return {
            add: function (listener) {
                list.push(listener);
                return list.length === 1;
            },
            remove: function (listener) {
                var index = list.indexOf(listener);
                if (index >= 0) {
                    list.splice(index, 1);
                }
                return index >= 0 && list.length === 0;
            },
            notify: function (value) {
                list.slice().forEach(function (listener) {
                    listener(value);
                });
            }
        };
    }

    var connection = listeners();
    var issueStates = listeners();

    window.purple = {
        injected: true,
        view: {
            close: function () {
                window._purple.closeView();
            },
            generateCallbackId: function () {
                return window._purple.generateCallbackId();
            }
        },
        state: {
            set: function (id, state) {
                window._state.setState(id, state === undefined ? null : state);
            },
            get: function (id) {
                return window._state.getState(id);
            }
        },
        app: {
            addConnectionStateListener: function (listener) {
                if (connection.add(listener)) {
                    window._app.hasConnectionStateListeners(true);
                }
            },
            removeConnectionStateListener: function (listener) {
                if (connection.remove(listener)) {
                    window._app.hasConnectionStateListeners(false);
                }
            },
            openExternally: function (url) {
                window._app.openExternally(url);
            },
            _notifyConnectionStateChanged: connection.notify
        },
        store: {
            purchase: function (productId, callback) {
                window._store.purchase(register(callback), productId);
            },
            subscribe: function (productId, callback) {
                window._store.subscribe(register(callback), productId);
            },
            getSubscriptionCodes: function (callback) {
                window._store.getSubscriptionCodes(register(callback));
            },
            addSubscriptionCodes: function (codes, callback) {
                window._store.addSubscriptionCodes(register(callback), codes);
            },
            removeSubscriptionCodes: function (codes, callback) {
                window._store.removeSubscriptionCodes(register(callback), codes);
            },
            getPrices: function (productIds, callback) {
                window._store.getPrices(register(callback), productIds);
            },
            _onPurchaseFinished: answer,
            _onSubscribeFinished: answer,
            _onSubscriptionCodesLoaded: answer,
            _onSubscriptionCodesAdded: answer,
            _onSubscriptionCodesRemoved: answer,
            _onPricesLoaded: answer
        },
        storefront: {
            getSubscriptions: function (callback) {
                window._storefront.getSubscriptions(register(callback));
            },
            getPublications: function (callback) {
                window._storefront.getPublications(register(callback));
            },
            getIssues: function (publicationId, callback) {
                window._storefront.getIssues(publicationId, register(callback));
            },
            getIssueStates: function (issueIds, callback) {
                window._storefront.getIssueStates(issueIds, register(callback));
            },
            startDownload: function (issueId) {
                window._storefront.startDownload(issueId);
            },
            pauseDownload: function (issueId) {
                window._storefront.pauseDownload(issueId);
            },
            deleteIssue: function (issueId, callback) {
                window._storefront.deleteIssue(issueId, register(callback));
            },
            updateStorefront: function (callback) {
                window._storefront.updateStorefront(register(callback));
            },
            addIssueStateListener: function (listener) {
                if (issueStates.add(listener)) {
                    window._storefront.hasIssueStateListeners(true);
                }
            },
            removeIssueStateListener: function (listener) {
                if (issueStates.remove(listener)) {
                    window._storefront.hasIssueStateListeners(false);
                }
            },
            _onSubscriptionsLoaded: answer,
            _onPublicationsLoaded: answer,
            _onIssuesLoaded: answer,
            _onIssueStatesLoaded: answer,
            _onIssueDeleted: answer,
            _onStorefrontUpdated: answer,
            _notifyIssueStateChanged: issueStates.notify
        },
        metadata: {
            get: function (name) {
                return window._metadata.getValue(name);
            },
            getAll: function () {
                return JSON.parse(window._metadata.getAllValues());
            }
        },
        appBrowser: {
            getDisplayMode: function () {
                return window._appBrowser.getDisplayMode();
            },
            isNavigable: function () {
                return window._appBrowser.isNavigable();
            },
            isCloseable: function () {
                return window._appBrowser.isCloseable();
            }
        },
        print: {
            print: function () {
                window._print.print();
            }
        }
    };
    window.dispatchEvent(new Event('purpleready'));
})(window);
