function format(name) {
  return name.toUpperCase();
}

exports.shout = function (name) {
  return format(name) + '!';
};

module.exports.greet = function (name) {
  return `hello ${format(name)}`;
};
