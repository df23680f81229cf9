module.exports = require('./util');
