// MRAID API for the creatives of the ADN SDK, served in place of any mraid.js they load.
// The SDK sets the state through window.mraidbridge; the creative's calls go back to the SDK as
// mraid://<method>?<params> navigations.
(function () {
  var listeners = {};
  var state = 'loading', placementType = 'inline', viewable = false, supports = {};
  var screenSize = { width: 0, height: 0 };
  var expandProperties = { width: -1, height: -1, useCustomClose: false, isModal: true };
  var resizeProperties = {};
  var orientationProperties = { allowOrientationChange: true, forceOrientation: 'none' };

  function fire(event, args) {
    (listeners[event] || []).slice().forEach(function (listener) { listener.apply(null, args || []); });
  }

  function command(name, params) {
    var query = [];
    for (var key in params || {}) {
      if (params[key] !== undefined && params[key] !== null) {
        query.push(encodeURIComponent(key) + '=' + encodeURIComponent(params[key]));
      }
    }
    window.location.href = 'mraid://' + name + (query.length ? '?' + query.join('&') : '');
  }

  function position() { return { x: 0, y: 0, width: screenSize.width, height: screenSize.height }; }

  window.mraid = {
    getVersion: function () { return '3.0'; },
    addEventListener: function (event, listener) { (listeners[event] = listeners[event] || []).push(listener); },
    removeEventListener: function (event, listener) {
      if (!listener) { listeners[event] = []; return; }
      var list = listeners[event] || [], index = list.indexOf(listener);
      if (index >= 0) list.splice(index, 1);
    },
    getState: function () { return state; },
    getPlacementType: function () { return placementType; },
    isViewable: function () { return viewable; },
    supports: function (feature) { return !!supports[feature]; },
    getScreenSize: function () { return { width: screenSize.width, height: screenSize.height }; },
    getMaxSize: function () { return { width: screenSize.width, height: screenSize.height }; },
    getCurrentPosition: position,
    getDefaultPosition: position,
    getExpandProperties: function () { return expandProperties; },
    setExpandProperties: function (properties) { expandProperties = properties; },
    getResizeProperties: function () { return resizeProperties; },
    setResizeProperties: function (properties) { resizeProperties = properties; },
    getOrientationProperties: function () { return orientationProperties; },
    setOrientationProperties: function (properties) {
      orientationProperties = properties;
      command('setOrientationProperties', properties);
    },
    useCustomClose: function (useCustomClose) { expandProperties.useCustomClose = useCustomClose; },
    open: function (url) { command('open', { url: url }); },
    close: function () { command('close'); },
    expand: function (url) { command('expand', { url: url }); },
    resize: function () { command('resize', resizeProperties); },
    playVideo: function (url) { command('playVideo', { url: url }); },
    storePicture: function () { fire('error', ['Not supported', 'storePicture']); },
    createCalendarEvent: function () { fire('error', ['Not supported', 'createCalendarEvent']); }
  };

  window.mraidbridge = {
    setSupports: function (value) { supports = value; },
    setPlacementType: function (value) { placementType = value; },
    setIsViewable: function (value) {
      if (viewable === value) return;
      viewable = value;
      fire('viewableChange', [value]);
    },
    setScreenSize: function (width, height) {
      screenSize = { width: width, height: height };
      fire('sizeChange', [width, height]);
    },
    setState: function (value) {
      state = value;
      fire('stateChange', [value]);
    },
    notifyReady: function () { fire('ready'); },
    notifyError: function (message, action) { fire('error', [message, action]); }
  };
})();
